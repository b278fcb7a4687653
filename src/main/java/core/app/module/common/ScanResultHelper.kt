/*
 * Keeps one listener slot shared across the app and the step that closes the risk list. notify()
 * wakes whatever listener was set last, or does nothing when the slot is null.
 */
package core.app.module.common

import android.app.Activity
import com.oh.app.R
import com.oh.app.cleanmastermodules.donepage.DonePageUtils

object ScanResultHelper {
    /** What [notify] wakes: the risk list opens the next risky app it walks through. */
    var listener: (() -> Unit)? = null

    /** The risks are dealt with: the antivirus done page follows the risk list. */
    fun finish(activity: Activity) {
        val param = DonePageUtils.DoneParam().apply {
            title = activity.getString(R.string.antivirus_title)
            description = activity.getString(R.string.antivirus_done_safe)
        }
        DonePageUtils.startPreActivity(activity, param, StringDecoder.decode(""))
        // Finishing after startPreActivity puts the done page in place of the risk list.
        activity.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun notify(a: Any?, b: Any?) {
        listener?.invoke()
    }
}
