/*
 * Scan-screen helpers: one shows and one dismisses the dialog asked before a scan is left, and one
 * turns a duration into a ten-second range for logging. The duration is cut to whole seconds
 * first, so 10999 ms still reads as 0-10s and 20500 ms as 10-20s.
 */
package app.common.module.util

import android.app.Activity
import com.oh.framework.app.base.BaseAppCompatActivity

object CommonUtils {
    /** Asks whether to stop the scan: confirm goes on scanning, leave closes the screen. */
    @Suppress("UNUSED_PARAMETER")
    fun showQuitDialog(activity: Activity, holder: ResultReadyHolder, params: ExitDialogParams) {
        core.app.misc.common.ArrayUtils.showLeaveDialog(activity, params.title, params.message, params.confirmText,
            params.leaveText, {})
    }

    /**
     * The activity must be a BaseAppCompatActivity, because any other Activity fails the cast with
     * ClassCastException.
     */
    @Suppress("UNUSED_PARAMETER")
    fun dismissQuitDialog(activity: Activity, holder: ResultReadyHolder) = (activity as BaseAppCompatActivity).dismissDialog()

    /** A duration as the range of seconds it falls in, for the event logs. */
    fun formatElapsed(ms: Long): String = when (val s = ms / 1000) {
        in 0..10 -> "0-10s"
        in 11..20 -> "10-20s"
        in 21..30 -> "20-30s"
        else -> if (s < 0) "0-10s" else "30s+"
    }
}
