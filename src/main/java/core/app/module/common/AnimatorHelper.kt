/*
 * Gives a scan's animator a linear interpolator; it neither starts nor repeats the animator.
 */
package core.app.module.common

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

object AnimatorHelper {
    /** A scan's progress animator runs at a steady rate from start to end. */
    fun startLoop(animator: ValueAnimator) {
        animator.interpolator = LinearInterpolator()
    }
}
