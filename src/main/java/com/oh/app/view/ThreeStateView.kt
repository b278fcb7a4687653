package com.oh.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A check mark with three states: 0 checked (filled green), 1 unchecked (grey ring), 2 partly checked (green ring). */
class ThreeStateView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var state = 1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun getState() = state

    fun setState(state: Int) {
        this.state = state
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width, height) / 2f - 2f
        paint.color = if (state == 1) Color.GRAY else Color.parseColor("#FF43A047")
        paint.style = if (state == 0) Paint.Style.FILL else Paint.Style.STROKE
        paint.strokeWidth = 4f
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
