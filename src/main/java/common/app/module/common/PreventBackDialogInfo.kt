package common.app.module.common

/** The texts of the prevent-back dialog and what its confirm button does. */
class PreventBackDialogInfo(
    val title: String,
    val message: String,
    val confirmText: String,
    val leaveText: String,
    val source: String,
    val onConfirm: () -> Unit
)
