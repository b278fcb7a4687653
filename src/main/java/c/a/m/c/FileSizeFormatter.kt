package c.a.m.c

import java.util.Locale

/** Sizes in bytes as people read them ("12.3 MB"); [withDecimal] keeps one decimal. */
object FileSizeFormatter {
    fun format(bytes: Long, withDecimal: Boolean): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return if (withDecimal && unit > 0) String.format(Locale.US, "%.1f %s", value, units[unit])
        else String.format(Locale.US, "%d %s", value.toLong(), units[unit])
    }

    fun formatSize(bytes: Long, withDecimal: Boolean): String = format(bytes, withDecimal)
}
