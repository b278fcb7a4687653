/*
 * Draws a thin separator along the bottom edge of every attached child of the RecyclerView. Each
 * line starts 16 dp in from the child's left edge and runs to its right edge.
 */
package com.oh.app.cleanmastermodules.setting.item

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import com.app.modules.common.ScreenUtils
import com.app.modules.common.StringDecoder

class IgnoreItemDecoration : RecyclerView.ItemDecoration() {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor(StringDecoder.decode(""))
        strokeWidth = ScreenUtils.dpToPxFloat(0.7f)
    }

    /**
     * Because this is onDrawOver, the lines are painted after the children, so they sit on top of
     * each row.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            // The line is drawn at the child's own bottom coordinate, so it overlaps the row's
            // lower edge instead of sitting in a gap between rows.
            c.drawLine(view.left.toFloat() + ScreenUtils.dpToPx(16), view.bottom.toFloat(), view.right.toFloat(), view.bottom.toFloat(), paint)
        }
    }
}
