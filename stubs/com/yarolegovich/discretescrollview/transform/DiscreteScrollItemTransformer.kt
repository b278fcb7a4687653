// Stand-in for the DiscreteScrollView library (not served here): changes an item by its distance from the centre.
package com.yarolegovich.discretescrollview.transform

import android.view.View

interface DiscreteScrollItemTransformer {
    /** [position] is 0 for the centred item, -1/1 for the items one width to its left/right. */
    fun transformItem(item: View, position: Float)
}
