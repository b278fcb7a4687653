package app.common.module.util

/** The texts of the dialog that asks before a scan is left. */
class ExitDialogParams(
    val title: String,
    val message: String,
    val confirmText: String,
    val leaveText: String,
    val closeText: String
)
