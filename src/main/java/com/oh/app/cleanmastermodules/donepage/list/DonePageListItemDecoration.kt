/*
 * Adds spacing around the done-page cards: 12dp on the bottom, left and right of every item, and a
 * 14.3dp top gap above the first.
 */
package com.oh.app.cleanmastermodules.donepage.list

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import core.app.misc.common.ArrayUtils

class DonePageListItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Uses the layout position, so the top gap follows whichever view currently sits first.
        when ((view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition) {
            0 -> outRect.top = ArrayUtils.dpToPxF(14.3f)
        }
        outRect.bottom = ArrayUtils.dpToPx(12)
        outRect.left = ArrayUtils.dpToPx(12)
        outRect.right = ArrayUtils.dpToPx(12)
    }

}
