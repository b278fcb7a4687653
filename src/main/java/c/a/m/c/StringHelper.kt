/*
 * Forwards each of its three calls to the member of the same name in com.oh.app.common
 * StringHelper and returns that result unchanged.
 */
package c.a.m.c

/** Hidden strings: passed through unchanged (callers import its members, so an object, not an alias). */
object StringHelper {
    fun decode(s: String): String = com.oh.app.common.StringHelper.decode(s)

    fun get(s: String): String = com.oh.app.common.StringHelper.get(s)

    fun getString(s: String): String = com.oh.app.common.StringHelper.getString(s)
}
