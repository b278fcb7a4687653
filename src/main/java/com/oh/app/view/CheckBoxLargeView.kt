package com.oh.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A large round check box that turns itself on and off when tapped (before the click listener runs). */
class CheckBoxLargeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var isChecked = false
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun performClick(): Boolean {
        isChecked = !isChecked
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width, height) / 2f * 0.8f
        paint.style = if (isChecked) Paint.Style.FILL else Paint.Style.STROKE
        paint.strokeWidth = radius / 6
        paint.color = if (isChecked) Color.rgb(0x43, 0xA0, 0x47) else Color.GRAY
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
