/*
 * Shows a count of minutes as separate hour and minute labels, and refreshes both labels whenever
 * minute is assigned.
 */
package com.oh.app.cleanmastermodules.batterysaver.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.module.common.m30
import com.oh.app.R

class FormatTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs, 0) {

    var minute = 0
        set(value) {
            field = value
            update()
        }

    private var contentView : View

    init {
        // With attachToRoot true, inflate returns this view itself, so findViewById on contentView
        // searches the inflated children.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_format_time_view, this, true)
    }

    private fun update() {
        // For 125 this gives hour 2 and minute 5. Hours are not wrapped, so 1500 shows 25.
        val minuteValue = minute % 60
        val hourValue = minute / 60

        contentView.findViewById<TextView>(R.id.hour_label).text =  if (hourValue > 9) { "$hourValue" } else { m30.㦡("") + hourValue }
        contentView.findViewById<TextView>(R.id.minute_label).text = if (minuteValue > 9) { "$minuteValue" } else { m30.㦡("") + minuteValue }
    }
}
