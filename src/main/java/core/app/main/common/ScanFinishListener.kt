/*
 * Listens for the end of the CPU scan's fade-out animation. It then opens CpuDetailActivity with
 * no transition and finishes the scan activity, so Back from the detail list does not return to
 * the scan.
 */
package core.app.main.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import com.oh.app.cleanmastermodules.cpucooler.CpuDetailActivity
import com.oh.app.cleanmastermodules.cpucooler.CpuScanActivity

/** When the scan screen has faded out: opens the list of the apps found and closes the scan. */
class ScanFinishListener(private val activity: CpuScanActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.startActivity(Intent(activity, CpuDetailActivity::class.java))
        activity.overridePendingTransition(0, 0)
        activity.finish()
    }
}
