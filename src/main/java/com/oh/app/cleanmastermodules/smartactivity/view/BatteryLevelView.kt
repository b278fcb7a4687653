/*
 * Draws a battery gauge: a white outline inset by a 2 dp stroke, and inside it a bar whose width
 * is level percent of the inner width. The bar is red at 20 or below and green above, and setting
 * level clamps it and redraws.
 */
package com.oh.app.cleanmastermodules.smartactivity.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A battery drawn filled up to its [level] (0-100). */
class BatteryLevelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var level = 0
        set(value) {
            // Out-of-range levels are clamped, so 150 draws full and -5 draws empty.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = resources.displayMetrics.density * 2
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.WHITE
        canvas.drawRect(stroke, stroke, width - stroke, height - stroke, paint)
        paint.style = Paint.Style.FILL
        paint.color = if (level <= 20) Color.RED else Color.GREEN
        // E.g. width 100 px at density 2 gives stroke 4 and inner 84, so level 50 fills from x 8
        // to x 50.
        val inner = width - 4 * stroke
        canvas.drawRect(2 * stroke, 2 * stroke, 2 * stroke + inner * level / 100, height - 2 * stroke, paint)
    }
}
