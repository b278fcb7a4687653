/*
 * Holds the clean-offer dialog's texts and action unchanged; type is private and read only through
 * getType.
 */
package core.app.module.common

/** The texts of the dialog that offers to clean before Back leaves, and the clean [action]. */
class CleanDialogParam(
    private val type: String,
    val title: CharSequence,
    val content: CharSequence,
    val okText: CharSequence,
    val cancelText: CharSequence,
    val action: () -> Unit,
) {
    fun getType() = type
}
