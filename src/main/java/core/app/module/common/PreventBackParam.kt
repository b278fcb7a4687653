/*
 * A plain holder; type stays private and is read through getType().
 */
package core.app.module.common

/** The texts of the dialog that asks before Back stops a scan. */
class PreventBackParam(
    private val type: String,
    val title: CharSequence,
    val content: CharSequence,
    val okText: CharSequence,
    val cancelText: CharSequence,
) {
    fun getType() = type
}
