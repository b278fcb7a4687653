/*
 * Shows the dialog through the activity's showDialog, and removeListener closes it again through
 * dismissDialog. Confirming marks the scan done, logs config.event and finishes; cancelling only
 * closes the dialog.
 */
package core.app.module.common

import androidx.appcompat.app.AlertDialog
import com.oh.framework.app.base.BaseAppCompatActivity

/** Asks before leaving a scan that is still running; a finished scan is left at once. */
object DialogUtils {
    fun showDialog(activity: BaseAppCompatActivity, holder: ScanStateHolder, config: DialogConfig) {
        if (holder.isDone()) {
            activity.finish()
            return
        }
        activity.showDialog(AlertDialog.Builder(activity)
            .setTitle(config.title)
            .setMessage(config.message)
            .setPositiveButton(config.confirmText) { _, _ ->
                holder.setDone(true)
                EventLogger.logEvent(config.event, null)
                activity.finish()
            }
            .setNegativeButton(config.cancelText, null)
            .create())
    }

    @Suppress("UNUSED_PARAMETER")
    fun removeListener(activity: BaseAppCompatActivity, holder: ScanStateHolder) = activity.dismissDialog()
}
