/*
 * Shows a title and a duration in a header inflated from done_page_time_header. Every constructor
 * calls initView, which binds titleView and timeView, so setTitle and setTime can only be used
 * after construction. setTime turns milliseconds into hours and minutes and fills them into the
 * done_page_time_desc format string.
 */
package com.oh.app.cleanmastermodules.donepage.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import c.a.m.c.m30
import com.oh.app.R

class TimeHeaderView : RelativeLayout {
    lateinit var titleView: TextView
    lateinit var timeView: TextView

    fun setTime(time: Long) {
        // Integer division drops any leftover seconds. For example, 5,400,000 ms gives 90 minutes,
        // which becomes minutes 30 and hours 1. Hours are not capped at 24.
        val totalMinutes = time / (1000 * 60)
        val minutes = totalMinutes % 60
        val hours = totalMinutes / 60
        // Values below 10, including negative ones, get the result of m30.㦡 put in front. So 1
        // hour takes that branch, while 12 is used as it is.
        val hour = if (hours >= 10) "" + hours else m30.㦡("") + hours
        val minute = if (minutes >= 10) "" + minutes else m30.㦡("") + minutes
        val content = String.format(context.getString(R.string.done_page_time_desc), hour, minute)
        timeView.text = content
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context: Context) {
        val root = LayoutInflater.from(context).inflate(R.layout.done_page_time_header, this, true)
        titleView = root.findViewById(R.id.desc_label)
        timeView = root.findViewById(R.id.timeLabel)
    }

}
