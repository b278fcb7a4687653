/*
 * Helpers over the application context and the leave prompt: string lookup, count ranges for event
 * logs, and a prompt that the host's preventBack flag keeps from opening twice.
 */
package common.app.module.common

import android.app.Activity
import androidx.annotation.StringRes
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication

object ArrayUtils {
    fun getString(@StringRes id: Int): String = BaseApplication.getContext().getString(id)

    /** [count] as the range it falls in, for the event logs. */
    fun countToString(count: Int): String = when {
        // Negative counts also give "0". For example, 7 gives "6-10" and 21 gives "20+".
        count <= 0 -> "0"
        count <= 5 -> "1-5"
        count <= 10 -> "6-10"
        count <= 20 -> "11-20"
        else -> "20+"
    }

    /** Asks whether to leave [activity]: OK runs the dialog's action, cancel leaves the screen, close stays. */
    fun showPreventBackDialog(activity: Activity, host: PreventBackHost, info: PreventBackDialogInfo) {
        // While a prompt is up, another Back press does nothing.
        if (host.isPreventBack()) {
            return
        }
        host.setPreventBack(true)
        // The last lambda clears the flag again, so a later Back press can ask once more.
        core.app.misc.common.ArrayUtils.showLeaveDialog(activity, info.title, info.message, info.confirmText,
            info.leaveText, info.onConfirm) { host.setPreventBack(false) }
    }

    /** The dialog goes with the screen that stops. */
    fun onHostStop(activity: Activity, host: PreventBackHost) {
        // Only a screen whose prompt is up dismisses its dialog, and the activity passed in must
        // be a BaseAppCompatActivity for the cast.
        if (host.isPreventBack()) {
            (activity as BaseAppCompatActivity).dismissDialog()
        }
    }
}
