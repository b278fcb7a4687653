// Stand-in for material-calendarview (served only as an android.support build, which can't load beside AndroidX here).
package com.prolificinteractive.materialcalendarview

fun interface OnDateSelectedListener {
    fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean)
}
