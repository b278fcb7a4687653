/*
 * Draws a filled white anti-aliased circle centred in the view, with a radius of half the view's
 * width.
 */
package com.oh.app.cleanmastermodules.junkclean.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.jvm.JvmOverloads

internal class CircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs, 0) {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The radius comes from width alone, so a 100 by 60 view still gets a 50 px radius.
        canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint)
    }
}
