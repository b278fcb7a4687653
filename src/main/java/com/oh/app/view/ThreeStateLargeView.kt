package com.oh.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A select-all box: [state] 0 = all checked, 1 = none, 2 = some. A tap checks all, or none when all were checked
 * (before the click listener runs).
 */
class ThreeStateLargeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var state = 1
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun performClick(): Boolean {
        state = if (state == 0) 1 else 0
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width, height) * 0.8f
        val left = (width - size) / 2
        val top = (height - size) / 2
        paint.strokeWidth = size / 10
        paint.style = if (state == 1) Paint.Style.STROKE else Paint.Style.FILL
        paint.color = if (state == 1) Color.GRAY else Color.rgb(0x43, 0xA0, 0x47)
        canvas.drawRect(left, top, left + size, top + size, paint)
        if (state == 2) {
            paint.color = Color.WHITE
            canvas.drawLine(left + size / 4, height / 2f, left + size * 3 / 4, height / 2f, paint)
        }
    }
}
