/*
 * Draws a translucent white outline with rounded strokes, parsed from path data and rescaled to
 * the view's current size.
 */
package com.oh.app.cleanmastermodules.batterysaver.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.app.module.common.ViewUtils
import com.app.module.common.m30

class OptimizeHexagonBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs, 0) {
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = ViewUtils.dpToPx(7.3f)
        // 46 out of 255 gives roughly 18 percent opacity.
        alpha = 46
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val hexagonPath = Path().apply {
        ViewUtils.parsePathData(m30.㦡(""), this)
    }
    /**
     * Stays empty until the first onSizeChanged, so nothing is drawn before layout. hexagonPath
     * itself is never transformed, so each resize starts again from the parsed coordinates.
     */
    private val transformedPath = Path()

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(transformedPath, strokePaint)
    }

    // Fits the outline into the view, inset by the stroke width
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val normalRect = RectF()
        hexagonPath.computeBounds(normalRect, true)
        val viewRect = RectF(ViewUtils.dpToPx(7.3f), ViewUtils.dpToPx(7.3f), w - ViewUtils.dpToPx(7.3f), h - ViewUtils.dpToPx(7.3f))
        val matrix = Matrix().apply {
            // CENTER keeps the aspect ratio: it scales by the smaller of the width and height
            // ratios and centres the outline along the other axis. For example, a 100 by 100
            // outline in a 300 by 200 inner rect scales by 2 and is shifted 50 px to the right.
            setRectToRect(normalRect, viewRect, Matrix.ScaleToFit.CENTER)
        }
        hexagonPath.transform(matrix, transformedPath)
    }
}
