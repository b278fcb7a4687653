/*
 * Pairs with LineEndListener on the same animator, so the particle shows only during its fall.
 */
package core.app.module.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.cleanmastermodules.phoneboost.view.LineDownView

/** Shows the line when its fall starts. */
class LineStartListener(private val line: LineDownView.LineParticle) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        line.visible = true
    }
}
