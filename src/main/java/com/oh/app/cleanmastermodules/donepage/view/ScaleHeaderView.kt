/*
 * Header that shows a size or a temperature in one FormatScaleView, above a description. Whichever
 * of setSize and setDegree runs last decides what the scale shows.
 */
package com.oh.app.cleanmastermodules.donepage.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.oh.app.R
import com.oh.app.view.FormatScaleView

/** The done page's header for a cleaned size or a cooled-down temperature, with the description below. */
class ScaleHeaderView(context: Context) : RelativeLayout(context) {
    private val scaleView: FormatScaleView
    private val descLabel: TextView

    init {
        // Inflated into this layout itself, so root is this view.
        val root = LayoutInflater.from(context).inflate(R.layout.done_page_scale_header, this, true)
        scaleView = root.findViewById(R.id.format_size_view)
        descLabel = root.findViewById(R.id.desc_label)
    }

    /** The cleaned size in bytes; shown when not negative. */
    fun setSize(size: Long) {
        // A negative value leaves the scale view untouched, while zero still shows.
        if (size >= 0) {
            scaleView.setSize(size)
            scaleView.visibility = View.VISIBLE
        }
    }

    /** The temperature cooled down; shown when not negative. */
    fun setDegree(degree: Int) {
        if (degree >= 0) {
            scaleView.setDegree(degree)
            scaleView.visibility = View.VISIBLE
        }
    }

    fun setDesc(desc: String) {
        descLabel.text = desc
    }
}
