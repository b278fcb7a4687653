/*
 * Only switches the view's clipping on at animator start; it stays on afterwards, since nothing
 * here switches it off.
 */
package common.app.modules.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.cleanmastermodules.junkclean.view.TwoHexagonBorderView

/** The hexagons close: they are clipped to the shrinking radius. */
internal class HexagonCloseListener(private val view: TwoHexagonBorderView) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.clipEnabled = true
    }
}
