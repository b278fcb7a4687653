/*
 * Runs onEnd once per end of each animator it is added to, cancels included.
 */
package core.app.module.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Runs [onEnd] when the rocket's animations have ended. */
class RocketEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = onEnd()
}
