/*
 * Replaces an animator's interpolator with a fresh LinearInterpolator, which drops any easing it
 * had.
 */
package c.a.m.c

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

object AnimatorUtils {
    /** The animator runs at an even pace. */
    fun setupAnimator(animator: ValueAnimator) {
        animator.interpolator = LinearInterpolator()
    }
}
