/*
 * Inflates a title label and a MemCircleView into itself and drives both together: alpha changes
 * apply to both views, and a percent value fills the circle and is shown as text.
 */
package com.oh.app.cleanmastermodules.appwidget.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.app.R

class LaunchView @JvmOverloads constructor(context: Context)
    : ConstraintLayout(context) {

    private lateinit var titleLabel : TextView
    private lateinit var circleView: MemCircleView

    init {
        LayoutInflater.from(context).inflate(R.layout.app_widget_home_view_proxy, this, true).let {
            titleLabel = it.findViewById(R.id.title_label)
            circleView = it.findViewById(R.id.circle_view)
        }
    }

    fun setCircleAlpha(alpha: Float) {
        circleView.alpha = alpha
        titleLabel.alpha = alpha
    }

    /**
     * Set progress percentage, value 0-100.
     */
    fun setPercent(percent: Int) {
        circleView.setPercent(percent)
        // The circle clamps to 0-100 but the label formats the value as passed, so 120 draws a
        // full ring beside text built from 120.
        titleLabel.text = context.getString(R.string.percent_value, percent)
    }
}
