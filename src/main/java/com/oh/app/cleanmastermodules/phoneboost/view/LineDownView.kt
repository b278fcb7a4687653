/*
 * Draws 20 vertical white streaks that slide down, lengthen and fade as their animators advance.
 * updateLine maps one animator's fraction onto one line's position, length and alpha, then
 * requests a redraw. onDraw paints each visible line from y down to y + length with a shared 1.5dp
 * paint. updateLine never touches visible, x or baseY, so a line shows only after those are set
 * elsewhere.
 */
package com.oh.app.cleanmastermodules.phoneboost.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import common.app.module.util.dp
import java.util.Random

class LineDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs, 0) {
    class LineParticle {
        var startDelay: Long = 0
        var baseY: Float = 0f
        var y: Float = 0f
        var length: Float = 0f
        /**
         * This is the length reached at fraction 1, converted from 450dp when the particle is
         * created.
         */
        var maxLength: Float = dp(450)
        var x: Float = 0f
        var visible: Boolean = false
        var alpha: Int = 127
        var maxAlpha: Int = 127
        var delay by this::startDelay
    }

    var animatorSet: AnimatorSet? = null
    private var width = 0
    private var height = 0
    val lines = ArrayList<LineParticle>()
    val random = Random()
    private var lineSpeed: Float = 0f

    private var paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.strokeWidth = dp(1.5f)
        it.color = Color.WHITE
    }

    val lineCount = 20
    val viewWidth get() = width
    var lastX = 0f

    init {
        // Lines
        repeat(lineCount) {
            lines.add(LineParticle())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorSet?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (line in lines) {
            if (line.visible) {
                // Draw line
                paint.alpha = line.alpha
                canvas.drawLine(line.x, line.y, line.x, line.y + line.length, paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
    }

    companion object {
        @JvmStatic
        fun updateLine(line: LineParticle, view: LineDownView, valueAnimator: ValueAnimator) {
            // For example, fraction 0.5, height 1000 and baseY 0 give y 500, alpha 63 (127 × 0.5
            // truncated) and half of maxLength.
            line.y = line.baseY + view.height * valueAnimator.animatedFraction
            line.alpha = (line.maxAlpha * (1 - valueAnimator.animatedFraction)).toInt()
            line.length = line.maxLength * valueAnimator.animatedFraction
            view.postInvalidate()
        }
    }
}
