/*
 * Draws nine vector paths over the normal image-view content, all stroked with one shared dashed,
 * anti-aliased paint. onDraw lets the image render first and then strokes the paths in array
 * order. Every stroke measurement is scaled by DisplayMetricsCache.density, so that cache must be
 * filled before this view is created.
 */
package com.oh.app.cleanmastermodules.cpucooler.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import c.a.m.c.DisplayMetricsCache

class CpuScanCircuitView @JvmOverloads constructor(context: Context,
                                                             attrs: AttributeSet? = null,
                                                             defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Each path is stroked in index order by onDraw, so a later path draws over an earlier one
     * where they cross.
     */
    private val circuitPaths = arrayOf(Path(), Path(), Path(),
            Path(), Path(), Path(), Path(), Path(), Path())

    private val circuitLinePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        // The non-null assertion throws if density has not been cached yet, so construction
        // depends on an earlier caller such as DonePageAdActivity.onCreate having set it.
        strokeWidth = 2 * DisplayMetricsCache.density!!
        // The dash pattern is 10dp drawn and 8dp blank, repeating every 18dp; the 7dp phase starts
        // the pattern partway into the first dash.
        pathEffect = DashPathEffect(floatArrayOf(10 * DisplayMetricsCache.density!!,
                8 * DisplayMetricsCache.density!!), 7 * DisplayMetricsCache.density!!)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    override fun onDraw(canvas: Canvas?) {
        // The image is drawn first so the dashed paths land on top of it.
        super.onDraw(canvas)
        if (null == canvas) {
            return
        }

        canvas.drawPath(circuitPaths[0], circuitLinePaint)
        canvas.drawPath(circuitPaths[1], circuitLinePaint)
        canvas.drawPath(circuitPaths[2], circuitLinePaint)
        canvas.drawPath(circuitPaths[3], circuitLinePaint)
        canvas.drawPath(circuitPaths[4], circuitLinePaint)
        canvas.drawPath(circuitPaths[5], circuitLinePaint)
        canvas.drawPath(circuitPaths[6], circuitLinePaint)
        canvas.drawPath(circuitPaths[7], circuitLinePaint)
        canvas.drawPath(circuitPaths[8], circuitLinePaint)
    }
}
