/*
 * At animator start the fan view becomes visible with its cover off, resetting the flag that
 * FanCoverListener sets.
 */
package common.app.modules.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.oh.app.cleanmastermodules.junkclean.view.FanScanView

/** The fan shows without its cover. */
internal class FanShowListener(private val view: FanScanView) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
        view.showCover = false
    }
}
