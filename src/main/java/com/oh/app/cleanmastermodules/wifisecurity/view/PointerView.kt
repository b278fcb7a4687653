/*
 * Draws a needle from the view's centre up to a tenth of its height. It starts turned by -135
 * degrees, so it points to the lower left, where ArcView's dial begins.
 */
package com.oh.app.cleanmastermodules.wifisecurity.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The dial's needle, drawn pointing up; rotated by [startAngle] it points at the dial's zero. */
class PointerView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val startAngle = -135f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    init {
        // A rotation of startAngle plus a points where an arc of a degrees ends; a = 135 gives 0,
        // straight up.
        rotation = startAngle
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawLine(width / 2f, height / 2f, width / 2f, height * 0.1f, paint)
    }
}
