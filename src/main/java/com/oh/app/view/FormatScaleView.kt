package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import c.a.m.c.FileSizeFormatter
import com.oh.app.R

/** A large number with its unit beside it: a size in bytes, a temperature in degrees or a saved time. */
class FormatScaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val valueLabel = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 48f) }
    private val unitLabel = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        addView(valueLabel)
        addView(unitLabel)
    }

    /** [bytes] with its unit, e.g. "12.3" "MB". */
    fun setSize(bytes: Long) {
        val text = FileSizeFormatter.format(bytes, true)
        show(text.substringBefore(' '), text.substringAfter(' '))
    }

    fun setDegree(degree: Int) = show(degree.toString(), context.getString(R.string.format_scale_degree_unit))

    /** [time] in ms, shown in whole minutes. */
    fun setSaveTime(time: Long) = show((time / 60000L).toString(), context.getString(R.string.format_scale_minute_unit))

    private fun show(value: String, unit: String) {
        valueLabel.text = value
        unitLabel.text = unit
    }
}
