package common.app.module.core

import java.util.Locale

/** Sizes as "number unit", one space between (callers split on it). */
object FileSizeFormatter {
    /** [oneDecimal]: one digit after the point below 100 units, else none. */
    fun format(bytes: Long, oneDecimal: Boolean): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.coerceAtLeast(0).toDouble()
        var unit = 0
        while (value >= 1000 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        val number = if (oneDecimal && unit > 0 && value < 100) String.format(Locale.US, "%.1f", value)
        else String.format(Locale.US, "%d", Math.round(value))
        return "$number ${units[unit]}"
    }

    fun formatSize(bytes: Long, oneDecimal: Boolean) = format(bytes, oneDecimal)
}
