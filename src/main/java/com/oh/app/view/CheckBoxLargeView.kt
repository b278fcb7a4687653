package com.oh.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A large check box: a filled green square when checked, a grey outline when not. */
class CheckBoxLargeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var isChecked = false
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    override fun onDraw(canvas: Canvas) {
        paint.color = if (isChecked) Color.rgb(0x43, 0xA0, 0x47) else Color.GRAY
        paint.style = if (isChecked) Paint.Style.FILL else Paint.Style.STROKE
        val inset = paint.strokeWidth
        canvas.drawRect(inset, inset, width - inset, height - inset, paint)
    }
}
