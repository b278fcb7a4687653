/*
 * Decorates a RecyclerView split into a leading group of dividedItemCount rows and the rows after
 * it. getItemOffsets puts a 12dp gap above the first row after the group, and onDrawOver draws
 * 0.7dp lines inset 16dp on both sides under rows, leaving out the group's last row and the last
 * visible child.
 */
package com.oh.app.cleanmastermodules.antivirus.item

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.module.common.StringHelper
import com.app.module.common.dpToPx
import com.app.module.common.dpToPxInt

class DangerousItemDecoration(needDividedItemCount: Int) : RecyclerView.ItemDecoration() {

    /**
     * Zero means there is no group: no gap is added, and the skip index becomes -1, which no child
     * matches.
     */
    var dividedItemCount: Int = needDividedItemCount

    val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor(StringHelper.decode(""))
        strokeWidth = 0.7f.dpToPx()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Uses the layout position rather than the adapter position, so the gap follows the row's
        // current place in the layout.
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        // Adds a gap above the first item that follows the divided group
        if (dividedItemCount != 0 && position == dividedItemCount) {
            outRect.top = 12.dpToPxInt()
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        // Draws a divider under every child except the last one and the last item of the divided group
        for (i: Int in 0 until parent.childCount - 1) {
            // i is a visible child index, not an adapter position; with dividedItemCount 3 and six
            // children, lines are drawn under children 0, 1, 3 and 4.
            if (i != dividedItemCount - 1) {
                val view = parent.getChildAt(i)
                canvas.drawLine(view.left.toFloat() + 16.dpToPx(), view.bottom.toFloat(),
                        view.right.toFloat() - 16.dpToPx(), view.bottom.toFloat(), dividerPaint)
            }
        }
    }
}
