// Stand-in for material-calendarview (served only as an android.support build, which can't load beside AndroidX here).
package com.prolificinteractive.materialcalendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar

/** The month of the selected day as a grid of days under a title; tapping a day selects it and tells the listener. */
class MaterialCalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context).apply { gravity = Gravity.CENTER; textSize = 16f }
    private var selected: CalendarDay? = null
    private var titleFormatter: (CalendarDay) -> CharSequence = { "${it.year}-${it.month}" }
    private var listener: OnDateSelectedListener? = null

    /**
     * Until a date is set only an empty title shows, where the library opens on the current month.
     * Afterwards only the selected day's month is drawn, with no arrows, swiping or week-day
     * labels as the library has.
     */
    init {
        orientation = VERTICAL
        addView(title)
    }

    fun setSelectedDate(date: CalendarDay?) {
        selected = date
        if (date != null) showMonth(date)
    }

    fun setTitleFormatter(formatter: (CalendarDay) -> CharSequence) {
        titleFormatter = formatter
        selected?.let { title.text = formatter(it) }
    }

    fun setOnDateChangedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    private fun showMonth(date: CalendarDay) {
        removeViews(1, childCount - 1)
        title.text = titleFormatter(date)
        val first = Calendar.getInstance().apply { clear(); set(date.year, date.month - 1, 1) }
        val days = first.getActualMaximum(Calendar.DAY_OF_MONTH)
        val offset = (first.get(Calendar.DAY_OF_WEEK) - first.firstDayOfWeek + 7) % 7
        var row = LinearLayout(context)
        for (cell in 0 until (offset + days + 6) / 7 * 7) {
            if (cell % 7 == 0) row = LinearLayout(context).also { addView(it) }
            val day = cell - offset + 1
            row.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setPadding(0, 12, 0, 12)
                if (day in 1..days) {
                    val item = CalendarDay(date.year, date.month, day)
                    text = day.toString()
                    isSelected = item == selected
                    if (isSelected) {
                        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5))
                        setTextColor(Color.WHITE)
                    }
                    setOnClickListener {
                        setSelectedDate(item)
                        listener?.onDateSelected(this@MaterialCalendarView, item, true)
                    }
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
