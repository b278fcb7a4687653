/*
 * Draws white particle sprites around the view centre along their angles, at a distance, alpha and
 * size set by their remaining life. The constructor renders one sprite bitmap, fills a pool of
 * dead particles and starts an endlessly repeating animator. Each update ages every particle and
 * redraws. When none is alive and stopped is false, an update cancels the animator and posts the
 * finish listener. onSizeChanged sets the offsets and radius that onDraw uses.
 */
package com.oh.app.cleanmastermodules.junkclean.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import common.app.module.core.CubicBezierInterpolator
import common.app.module.core.ScanAnimatorListener
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

internal class ScanPoleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val particlePaint: Paint
    /**
     * This is a fixed pool of 40 particles; onDraw skips the dead entries.
     */
    internal val particles = ArrayList<Particle>()
    private val interpolator: CubicBezierInterpolator
    internal val animator: ValueAnimator
    private val bitmap: Bitmap
    internal var finishListener: OnFinishListener? = null
    var maxRadius = 0f
    var centerOffsetX = 0f //横向偏移
    var centerOffsetY = 0f //纵向偏移
    /**
     * While this is true, updates keep ticking even with every particle dead.
     */
    var stopped = false


    init {
        interpolator = CubicBezierInterpolator(
            0.2f, 1.0f, 0.4f, 0.0f)
        particlePaint = Paint()
        particlePaint.isAntiAlias = true
        particlePaint.color = Color.WHITE
        particlePaint.style = Paint.Style.FILL
        val path = Path()
        path.moveTo(213.097f, 1.862f)
        path.lineTo(405.584f, 112.994f)
        path.cubicTo(409.666f, 115.351f, 412.181f, 119.707f, 412.181f, 124.421f)
        path.lineTo(412.181f, 346.685f)
        path.cubicTo(412.181f, 351.399f, 409.666f, 355.755f, 405.584f, 358.112f)
        path.lineTo(213.097f, 469.244f)
        path.cubicTo(
            209.015f,
            471.601f,
            203.985f,
            471.601f,
            199.903f,
            469.244f
        )
        path.lineTo(7.416f, 358.112f)
        path.cubicTo(3.334f, 355.755f, 0.819f, 351.399f, 0.819f, 346.685f)
        path.lineTo(0.819f, 124.421f)
        path.cubicTo(0.819f, 119.707f, 3.334f, 115.351f, 7.416f, 112.994f)
        path.lineTo(199.903f, 1.862f)
        path.cubicTo(
            203.985f,
            -0.495f,
            209.015f,
            -0.495f,
            213.097f,
            1.862f
        )
        path.close()
        val matrix = Matrix()
        // Shrinks the shape to about 140 by 160 px, filling the height of the 160 px bitmap.
        matrix.setScale(0.33970276f, 0.33970276f)
        path.transform(matrix)
        bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPath(path, particlePaint)
        // All particles start dead at life 0; if nothing revives them first and stopped is false,
        // the first update cancels and reports finished.
        for (i in 0..39) {
            val particle = Particle()
            particle.alive = false
            particles.add(particle)
        }
        animator = ValueAnimator.ofFloat(0.0f, 1f)
        animator.repeatCount = ValueAnimator.INFINITE
        // The update listener fires every frame, not once per 95 ms cycle, so life falls by 0.04
        // per frame: from 1, a particle dies after about 25 frames.
        animator.duration = 95L
        animator.addUpdateListener { animation -> updateParticles(animation, this@ScanPoleView) }
        animator.addListener(ScanAnimatorListener(this))
        animator.start()
    }

    internal class Particle internal constructor() {
        /**
         * Remaining life, which scales radius, alpha and size; updateParticles marks the particle
         * dead once it reaches zero or below.
         */
        var life = 0f
        var angle = 0f
        var alive = false
        var maxAlpha = 0
        var sizeFactor = 1.0f
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }
        for (p in particles) {
            if (!p.alive) {
                continue
            }
            val life = p.life
            val r = maxRadius * interpolator.getInterpolation(life)
            val x = r * sin(p.angle).toFloat() + centerOffsetX
            // Because y uses cosine, angle 0 points straight down from the centre.
            val y = r * cos(p.angle).toFloat() + centerOffsetY
            // Alpha and size fall linearly with life: maxAlpha 200 at life 0.5 gives alpha 100.
            particlePaint.alpha = (p.maxAlpha * life).toInt()
            val scale = p.sizeFactor * life
            canvas.save()
            // Scaling about the view centre also pulls the draw position toward it by the same
            // factor.
            canvas.scale(scale, scale, width / 2f, height / 2f)
            canvas.drawBitmap(bitmap, x, y, particlePaint)
            canvas.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 80 is half the 160 px bitmap, so drawing at this point puts the sprite's centre on the
        // view centre.
        centerOffsetX = w / 2f - 80 //横向偏移
        centerOffsetY = h / 2f - 80 //纵向偏移
        // Half the diagonal reaches the corners: a 300 by 400 view gives 250.
        maxRadius = (sqrt((w * w + h * h).toDouble()) / 2.0).toFloat()
    }

    interface OnFinishListener {
        fun onFinished()
    }

    companion object {
        private fun updateParticles(animation: ValueAnimator, view: ScanPoleView) {
            val parts: List<Particle> = view.particles
            for (p in parts) {
                p.life -= 0.04f
                if (p.life <= 0.0f) {
                    p.alive = false
                }
            }
            if (!view.stopped) {
                if (parts.none { it.alive }) {
                    view.animator.cancel()
                    // Posted so the listener runs after this animation callback returns, not
                    // inside it.
                    view.post { notifyFinished(view) }
                }
            }
            view.postInvalidate()
        }

        /**
         * 通知完成回调
         */
        private fun notifyFinished(view: ScanPoleView) {
            if (view.finishListener != null) {
                view.finishListener!!.onFinished()
            }
        }
    }
}
