/*
 * Finishes the antivirus scan screen when its progress animation completes without being
 * cancelled.
 */
package app.common.module.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.cleanmastermodules.antivirus.AntiVirusScanActivity

/** Once the scan's progress has run to its end, the result is ready and the scan screen shows it. */
class ScanProgressListener(private val activity: AntiVirusScanActivity) : AnimatorListenerAdapter() {
    private var cancelled = false

    /**
     * An animator reports its end after a cancel too, so this flag stops a cancelled run from
     * finishing the scan. Nothing clears it once set.
     */
    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled) {
            activity.resultReady = true
            activity.finishScan()
        }
    }
}
