/*
 * Scales each card by its distance from the centre, pivoting at its middle: offset 0 gives 1.0,
 * 0.5 gives 0.9, and 1 or more is held at 0.8.
 */
package core.app.misc.util

import android.view.View
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import kotlin.math.abs
import kotlin.math.min

/** Game cards: the centred card at full size, its neighbours smaller. */
class ItemTransformer : DiscreteScrollItemTransformer {
    override fun transformItem(item: View, position: Float) {
        val scale = 1f - 0.2f * min(abs(position), 1f)
        item.pivotX = item.width / 2f
        item.pivotY = item.height / 2f
        item.scaleX = scale
        item.scaleY = scale
    }
}
