/*
 * Circle visibility follows the animator: VISIBLE on start, INVISIBLE on end; a cancelled animator
 * reaches onAnimationEnd too, so cancelling also hides it without freeing its space.
 */
package common.app.modules.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.oh.app.cleanmastermodules.junkclean.view.CircleView

/** Circle 3 shows while it drifts, and hides at the end. */
internal class Circle3Listener(private val circle: CircleView) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        circle.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        circle.visibility = View.INVISIBLE
    }
}
