/*
 * Android calls onAnimationEnd after a cancel as well, so a cancelled fall also hides its
 * particle.
 */
package core.app.module.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.cleanmastermodules.phoneboost.view.LineDownView

/** Hides the line when its fall ends. */
class LineEndListener(private val line: LineDownView.LineParticle) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        line.visible = false
    }
}
