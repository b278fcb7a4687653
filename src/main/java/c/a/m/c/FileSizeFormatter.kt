package c.a.m.c

import java.util.Locale

/** Byte counts for people: "512 B", "12.3 MB"; [withDecimal] false rounds to whole units. */
object FileSizeFormatter {
    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    fun format(bytes: Long, withDecimal: Boolean): String {
        var value = bytes.coerceAtLeast(0L).toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        val pattern = if (withDecimal && unit > 0) "%.1f %s" else "%.0f %s"
        return String.format(Locale.US, pattern, value, UNITS[unit])
    }

    fun formatSize(bytes: Long, withDecimal: Boolean): String = format(bytes, withDecimal)
}
