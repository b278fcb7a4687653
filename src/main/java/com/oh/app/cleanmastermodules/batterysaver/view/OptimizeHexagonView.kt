/*
 * Draws a thick white outline that grows with progress. A path is parsed once at construction and
 * scaled into the view on each size change. Every draw cuts a stretch of that path sized by
 * progress and paints it twice, once mirrored left to right. onSizeChanged must run before onDraw,
 * since it creates the PathMeasure that drawing reads.
 */
package com.oh.app.cleanmastermodules.batterysaver.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import core.app.module.common.CollectionsUtils
import core.app.module.common.StringHelper

class OptimizeHexagonView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs, 0) {

    private var viewWidth = 0
    private var viewHeight = 0
    var progress = 0f
        set(value) {
            field = value
            // postInvalidate lets progress be set from any thread, and the new value appears on
            // the next draw.
            postInvalidate()
        }
    private lateinit var pathMeasure: PathMeasure
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val scaledPath = Path()
    private val segmentPath = Path()

    init {
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paint.strokeWidth = CollectionsUtils.dp(7.3f)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        CollectionsUtils.parsePathData(StringHelper.decode(""), path)
    }

    override fun onDraw(canvas: Canvas) {
        segmentPath.reset()
        // The stretch starts at 49% of the scaled length and grows by 50% of it per unit of
        // progress. Progress 0 gives start equal to stop, so nothing is drawn; 0.5 covers 0.49 to
        // 0.74 of the length, and 1 reaches 0.99.
        pathMeasure.getSegment(pathMeasure.length * (0.49f), pathMeasure.length * (0.49f + progress * 0.5f), segmentPath, true)
        canvas.drawPath(segmentPath, paint)
        // Draw the same segment again, mirrored around the vertical center line
        canvas.save()
        canvas.scale(-1f, 1f, viewWidth / 2f, viewHeight / 2f)
        canvas.drawPath(segmentPath, paint)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        val src = RectF()
        path.computeBounds(src, true)
        // The target box is inset on every side by the stroke width, so the round-capped stroke
        // stays inside the view.
        val dest = RectF(
                CollectionsUtils.dp(7.3f),
                CollectionsUtils.dp(7.3f),
                w - CollectionsUtils.dp(7.3f),
                h - CollectionsUtils.dp(7.3f)
        )
        val matrix = Matrix()
        // CENTER keeps the path's aspect ratio and centres it, so in a non-square view only one
        // axis fills the inset box.
        matrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER)
        path.transform(matrix, scaledPath)
        pathMeasure = PathMeasure(scaledPath, false)
    }
}
