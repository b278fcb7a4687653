package common.app.misc.core

/** The texts of the leave dialog, and what its OK button does. */
class PreventBackParam(
    val type: String,
    val title: String,
    val content: String,
    val okText: String,
    val cancelText: String,
    val action: () -> Unit
)
