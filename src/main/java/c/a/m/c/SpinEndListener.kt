/*
 * Loops an animator by starting it again from its own end callback.
 */
package c.a.m.c

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.cleanmastermodules.antivirus.view.SpinningView

/** Keeps the view's arcs spinning while its ring shows and it stays on screen. */
class SpinEndListener(private val view: SpinningView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (view.strokeAlpha != 0 && view.isAttachedToWindow) {
            // Repeats start at once instead of waiting the first run's delay.
            animation.startDelay = 0
            animation.start()
        }
    }
}
