/*
 * Makes the hexagon view visible when its animator starts; nothing here hides it again at the end.
 */
package common.app.modules.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.oh.app.cleanmastermodules.junkclean.view.TwoHexagonBorderView

/** The hexagons show. */
internal class HexagonShowListener(private val view: TwoHexagonBorderView) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }
}
