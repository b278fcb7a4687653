/*
 * Adds a 12 dp top gap above any list row whose type_title text equals a decoded constant. Other
 * rows keep the default offsets, and rows without that view are left untouched.
 */
package com.oh.app.cleanmastermodules.batterysaver.item

import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import c.a.m.c.DimensionUtils
import c.a.m.c.StringDecoder

import com.oh.app.R

class HeaderItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val title: TextView? = view.findViewById(R.id.type_title)
        title?.apply {
            if (text == StringDecoder.decode("")) {
                outRect.top = DimensionUtils.dpToPx(12)
            }
        }
    }
}
