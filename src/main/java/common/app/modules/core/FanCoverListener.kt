/*
 * Turns the fan view's cover on when its animator starts and never turns it off here;
 * FanShowListener clears it.
 */
package common.app.modules.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.cleanmastermodules.junkclean.view.FanScanView

/** The fan's cover fades in over it. */
internal class FanCoverListener(private val view: FanScanView) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.showCover = true
    }
}
