package core.app.module.common

/** The texts of the dialog that asks before the risk list is left, and what its confirm does. */
class ExitDialogData(
    val title: String,
    val message: CharSequence,
    val confirmText: String,
    val leaveText: String,
    val closeText: String,
    val onConfirm: () -> Unit
)
