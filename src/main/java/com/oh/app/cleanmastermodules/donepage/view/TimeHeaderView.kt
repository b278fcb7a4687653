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
        val mm = time / (1000 * 60)
        val m = mm % 60
        val h = mm / 60
        val hour = if (h >= 10) "" + h else m30.㦡("") + h
        val minute = if (m >= 10) "" + m else m30.㦡("") + m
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
