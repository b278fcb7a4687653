/*
 * Draws 25 circular bubbles whose vertical positions are driven by animator callbacks. The bubbles
 * are created once with random alpha and radius. Their x, baseY, direction, color and delay keep
 * their defaults until assigned from outside. Each animator frame calls updateBubble, which moves
 * one bubble and requests a redraw, and onDraw paints only the bubbles flagged visible.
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
import java.util.Random

class BubbleDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs, 0) {
    class BubbleParticle {
        var startDelay: Long = 0
        var baseY: Float = 0f
        var x: Float = 0f
        var y: Float = 0f
        var radius: Int = 0
        var visible: Boolean = false
        var color: Int = Color.WHITE
        var alpha: Int = 0xFF
        var direction: Int = 1
        /**
         * These are delegated aliases, so reading or writing startY and delay goes straight to
         * baseY and startDelay.
         */
        var startY by this::baseY
        var delay by this::startDelay
    }

    var animatorSet: AnimatorSet? = null
    private var width = 0
    private var height = 0
    val bubbles = ArrayList<BubbleParticle>()
    val random = Random()
    private var progress: Float = 0f

    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maxRadius = 17
    private val minRadius = 10

    val bubbleCount = 25
    val viewWidth get() = width
    val viewHeight get() = height
    var lastX = 0f
    var lastY = 0f
    var scale: Float = 0f

    init {
        // Bubbles with random alpha and radius
        repeat(bubbleCount) {
            val bubble = BubbleParticle()
            bubble.alpha = random.nextInt(255)
            // nextInt(7) + 10 gives radii 10 to 16, so maxRadius itself is never produced.
            bubble.radius = random.nextInt(maxRadius - minRadius) + minRadius
            bubbles.add(bubble)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorSet?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (bubble in bubbles) {
            if (bubble.visible) {
                // Draw bubble
                paint.color = bubble.color
                // Alpha is set after color because setting the color also replaces the paint's
                // alpha.
                paint.alpha = bubble.alpha
                canvas.drawCircle(bubble.x, bubble.y, bubble.radius.toFloat(), paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
    }

    companion object {
        // Animator update: moves the bubble down over twice the view height
        @JvmStatic
        fun updateBubble(bubble: BubbleParticle, view: BubbleDownView, animation: ValueAnimator) {
            // The bubble travels 2 × height over the run, downwards when direction is 1; for
            // example, height 1000, baseY −200 and fraction 0.25 give y = 300.
            val y = bubble.direction * animation.animatedFraction * (view.height * 2) + bubble.baseY
            bubble.y = y
            // A bubble is visible only while the whole circle fits vertically; before
            // onSizeChanged the height is 0, so every bubble is hidden.
            bubble.visible = !(y < bubble.radius || y > view.height - bubble.radius)
            view.postInvalidate()
        }
    }
}
