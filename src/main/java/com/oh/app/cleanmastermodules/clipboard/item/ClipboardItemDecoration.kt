/*
 * Draws a thin divider along the bottom edge of each visible row, inset 16dp from both sides. The
 * line is 0.7dp wide, converted to pixels. Because onDrawOver runs after the children are drawn,
 * the lines sit on top of the row content.
 */
package com.oh.app.cleanmastermodules.clipboard.item

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.ArrayUtils
import common.app.module.core.StringDecoder

class ClipboardItemDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor(StringDecoder.decode(""))
        strokeWidth = ArrayUtils.dpToPx(0.7f)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            // no line under the header nor under the last item
            val position = parent.getChildAdapterPosition(view)
            // With itemCount 5, only positions 1, 2 and 3 get a line, since 0 and 4 are skipped.
            if (position == 0 || position == state.itemCount - 1) continue
            // Both ends share view.bottom, so the line is horizontal and runs from left + 16dp to
            // right − 16dp.
            c.drawLine(
                view.left.toFloat() + ArrayUtils.dpToPx(16),
                view.bottom.toFloat(),
                view.right.toFloat() - ArrayUtils.dpToPx(16),
                view.bottom.toFloat(), paint
            )
        }
    }
}
