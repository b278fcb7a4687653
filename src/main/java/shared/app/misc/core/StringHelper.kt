/*
 * decode passes its argument and result straight through to the other object.
 */
package shared.app.misc.core

/** Hidden strings: the body is com.oh.app.common.StringHelper. */
object StringHelper {
    fun decode(s: String): String = com.oh.app.common.StringHelper.decode(s)
}
