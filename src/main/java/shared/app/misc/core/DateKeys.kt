/*
 * Concatenates as given, so callers must pass zero-padded parts: "3" and "7" give "37", not
 * "0307".
 */
package shared.app.misc.core

/** Keys of the calendar's day entries: month and day, two digits each ("MMdd"). */
object DateKeys {
    fun dateKey(month: String, day: String): String = month + day
}
