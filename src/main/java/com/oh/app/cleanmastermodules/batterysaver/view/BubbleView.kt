/*
 * Draws 25 filled circles. Each refresh recolours them, scatters them below the bottom edge and
 * starts one decelerating animation that lifts every circle by twice the view height.
 * onSizeChanged stores the dimensions that refresh and the animator's update listener read, so
 * refresh should only run after the first layout. Each animation frame recomputes every particle's
 * position and visibility and requests a redraw, and onDraw paints only the particles marked
 * visible.
 */
package com.oh.app.cleanmastermodules.batterysaver.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.app.module.common.ViewUtils
import java.util.Random

class BubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs, 0) {

    /**
     * Mutable state of one circle. The animator rewrites y and visible on each frame, using startY
     * and x.
     */
    class BubbleParticle {
        var startY = 0f
        var y = 0f
        var x = 0f
        var radius = 0
        var color = Color.WHITE
        var visible = false
        var alpha = 255
    }

    private val particles = mutableListOf<BubbleParticle>()

    private val random = Random()

    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var viewWidth = 0
    private var viewHeight = 0

    private val maxRadius = 17
    private val minRadius = 10
    private val bubbleCount = 25
    init {
        for (i in 0 until bubbleCount) {
            BubbleParticle().also {
                // Alpha is set once per particle here, and refresh never changes it.
                it.alpha = random.nextInt(255)
                // nextInt(7) gives 0..6, so radii run from 10 to 16, and maxRadius itself is never
                // reached.
                it.radius = random.nextInt(maxRadius - minRadius) + minRadius
                particles.add(it)
            }
        }
    }
    val bubbleUpAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    /**
     * These keep the previous particle's position from one particle to the next and across refresh
     * calls, so each new bubble is placed relative to the last one.
     */
    private var lastX = 0f
    private var lastY = 0f

    init {
        bubbleUpAnimator.duration = 1400
        bubbleUpAnimator.startDelay = 360
        bubbleUpAnimator.interpolator = DecelerateInterpolator()
        bubbleUpAnimator.addUpdateListener {
            particles.forEach { bubble ->
                bubble.apply {
                    // startY lies in [h, 2h), so at fraction 1, y ends in [-h, 0) and every bubble
                    // crosses the whole view.
                    y = startY + (viewHeight * 2) * (-it.animatedFraction)
                    // Bubbles near the top are hidden while they are over the middle of the view
                    visible = !(y < radius || y > viewHeight - radius) && (!(y < radius + ViewUtils.dpIntToPx(16))
                        || !(x > viewWidth / 6f && x < viewWidth / 6f * 5f))
                }
            }
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        particles.forEach {
            if (it.visible) {
                paint.color = it.color
                paint.alpha = it.alpha

                canvas.drawCircle(it.x, it.y, it.radius.toFloat(), paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewWidth = w
        viewHeight = h
    }

    // Colors the bubbles, places them below the view and starts the rise
    fun refresh(colors: IntArray) {
        for (index in 0 until bubbleCount) {
            // colors must be non-empty, since index % 0 throws. A shorter array repeats its
            // colours cyclically.
            particles[index].color = colors[index % colors.size]
            // Each x lands a quarter to half a width after the previous one and wraps inside the
            // width. With width 400 and radius 10, lastX 0 gives x in [110, 210). lastX 300 gives
            // a sum in [400, 500), which wraps modulo 380 to x in [30, 130).
            particles[index].x = particles[index].radius + (lastX + viewWidth / 4 + random.nextFloat() * viewWidth / 4) % (viewWidth - particles[index].radius * 2)
            lastX = particles[index].x
            particles[index].y = viewHeight + (lastY + viewHeight / 4 + random.nextFloat() * viewHeight / 4) % viewHeight
            // startY uses its own random draw and lands in [h, 2h), below the bottom edge. The y
            // set just above only matters until the animator's first update.
            particles[index].startY = viewHeight + (lastY + viewHeight / 4 + random.nextFloat() * viewHeight / 4) % viewHeight
            lastY = particles[index].startY
        }
        bubbleUpAnimator.start()
    }
}
