/*
 * Draws a 270 degree dial starting at the lower left: a track, and a progress arc swept angle
 * degrees from the same start. animateAngle moves angle from wherever it is, calling the listener
 * and redrawing on each frame.
 */
package com.oh.app.cleanmastermodules.wifisecurity.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** The speed dial: a 270 degree track and the arc up to the current angle; listeners hear each angle drawn. */
class ArcView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Declared before the paints, because paint reads it while they are initialised.
     */
    private val strokeWidth = 8 * resources.displayMetrics.density
    private val trackPaint = paint(0x40FFFFFF)
    private val progressPaint = paint(Color.WHITE)
    private val bounds = RectF()
    private var angle = 0f
    private var animator: ValueAnimator? = null
    private var listener: ((Float) -> Unit)? = null

    private fun paint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.STROKE
        it.strokeWidth = strokeWidth
        it.strokeCap = Paint.Cap.ROUND
        it.color = color
    }

    fun setAngleProgressListener(listener: (Float) -> Unit) {
        this.listener = listener
    }

    /** Moves the arc to [target] degrees; a [reset] sweeps there slowly, a reading follows quickly. */
    fun animateAngle(target: Float, reset: Boolean) {
        // A running animation is cancelled first so that two never write angle at once; the new
        // one starts from the current angle.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(angle, target).apply {
            duration = if (reset) 800 else 100
            addUpdateListener {
                angle = it.animatedValue as Float
                listener?.invoke(angle)
                invalidate()
            }
            start()
        }
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        // postInvalidate, unlike invalidate, may be called off the main thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting by half the stroke keeps the thick arc inside the view's bounds.
        val inset = strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        // Angles run clockwise from three o'clock, so 135 is the lower left and the 270 degree
        // sweep ends at the lower right.
        canvas.drawArc(bounds, 135f, 270f, false, trackPaint)
        canvas.drawArc(bounds, 135f, angle, false, progressPaint)
    }
}
