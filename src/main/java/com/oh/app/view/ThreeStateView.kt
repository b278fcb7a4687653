package com.oh.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A select-all mark: [state] 0 all checked (filled green), 1 none (grey ring), 2 some (green ring, green dot). */
class ThreeStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var state = 1
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width, height) / 2f - paint.strokeWidth
        paint.color = if (state == 1) Color.GRAY else Color.rgb(0x43, 0xA0, 0x47)
        paint.style = if (state == 0) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        if (state == 2) {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(width / 2f, height / 2f, radius / 2, paint)
        }
    }
}
