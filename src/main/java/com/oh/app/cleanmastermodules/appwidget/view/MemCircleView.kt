/*
 * Draws a thin ring with a progress arc over it. The constructor sizes the stroke, padding and a
 * default square from screen density. onMeasure fits the arc rectangle inside the measured size.
 * setPercent turns a clamped percent into a sweep angle and requests the redraw that onDraw
 * paints.
 */
package com.oh.app.cleanmastermodules.appwidget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import core.app.module.common.StringHelper

/**
 *
 * Pie chart: progress percentage of a Circle.
 * Call setPercent(int) set progress percentage, value 0-100
 */
class MemCircleView : View {

    private var padding: Int
    private var strokeWidth: Float = 0f

    private val arcBounds: RectF

    private val trackPaint: Paint
    private val progressPaint: Paint
    private var sweepAngle: Float = 0f

    private var defaultWidth: Int = 0
    private var defaultHeight: Int = 0

    /**
     * The only constructor takes an AttributeSet, as layout inflation supplies. At density 2 the
     * stroke is 2.6 px, the padding 2 px and the default size 64 by 64 px.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        arcBounds = RectF()
        trackPaint = Paint()
        progressPaint = Paint()
        resources.displayMetrics.let {
            strokeWidth = 1.3f * it.density
            padding = (1f * it.density).toInt()
            defaultWidth = (32f * it.density).toInt()
            defaultHeight = defaultWidth
        }

        sweepAngle = 0f

        trackPaint.style = Paint.Style.STROKE
        trackPaint.strokeWidth = strokeWidth
        trackPaint.color = TRACK_COLOR
        trackPaint.isAntiAlias = true

        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = strokeWidth
        progressPaint.color = PROGRESS_COLOR
        progressPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?: return
        // The track is drawn first so the progress arc lies on top; with a stroke style only the
        // outline shows. The arc starts at -90 degrees, the top, and runs clockwise.
        canvas.drawArc(arcBounds, 0f, 360f, true, trackPaint)
        canvas.drawArc(arcBounds, -90f, sweepAngle, false, progressPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // getDefaultSize falls back to the default only for an UNSPECIFIED spec and otherwise uses
        // the spec size.
        val width = View.getDefaultSize(defaultWidth, widthMeasureSpec)
        val height = View.getDefaultSize(defaultHeight, heightMeasureSpec)
        val halfStroke = strokeWidth / 2
        // Insetting by padding plus half the stroke keeps the stroke inside the view: at 64 px and
        // density 2 the rect spans 3.3 to 60.7.
        arcBounds.set(padding + halfStroke, padding + halfStroke, width - padding - halfStroke, height - padding - halfStroke)
        setMeasuredDimension(width, height)
    }

    /**
     * Set progress percentage
     * @param percent value 0-100
     */
    fun setPercent(percent: Int) {
        val newPercent = when {
            percent < 0 -> 0
            percent > 100 -> 100
            else -> percent
        }
        // For example, 25 gives 90 degrees, and 150 is clamped to 100, giving a full 360.
        sweepAngle = 360f * (newPercent / 100f)
        invalidate()
    }

    companion object {
        private val TRACK_COLOR = Color.parseColor(StringHelper.decode(""))
        private val PROGRESS_COLOR = Color.parseColor(StringHelper.decode(""))
    }
}
