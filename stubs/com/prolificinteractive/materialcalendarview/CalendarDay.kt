// Stand-in for material-calendarview (served only as an android.support build, which can't load beside AndroidX here).
package com.prolificinteractive.materialcalendarview

/** A day of the calendar; [month] is 1-based (January is 1), as its callers count. */
data class CalendarDay(val year: Int, val month: Int, val day: Int)
