package com.oh.app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.oh.app.R
import com.oh.app.databinding.MainFragmentCalendarBinding

/** MainActivity's calendar entry: the calendar mini tool (com.oh.minitools.calendar.CalendarView). */
class MainCalendarFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MainFragmentCalendarBinding(inflater.inflate(R.layout.main_fragment_calendar, container, false) as FrameLayout).root
}
