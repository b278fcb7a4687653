// Stand-in for the DiscreteScrollView library (not served here): small working replacement, called members only.
package com.yarolegovich.discretescrollview.transform

import android.view.View

/** Changes an item's look by its [position] from the centre (0 centred, -1 / 1 one item left / right). */
fun interface DiscreteScrollItemTransformer {
    fun transformItem(item: View, position: Float)
}
