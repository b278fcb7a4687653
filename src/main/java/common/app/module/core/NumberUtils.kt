/*
 * Parsing where bad input maps to zero: "42" gives 42, "4.2" gives 0.
 */
package common.app.module.core

object NumberUtils {
    /** [s] as an Int, or 0 when it is not one. */
    fun parseInt(s: String): Int = s.toIntOrNull() ?: 0
}
