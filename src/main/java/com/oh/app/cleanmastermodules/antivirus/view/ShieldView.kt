/*
 * Draws a shield from two filled paths, each coloured with a vertical linear gradient, and
 * animates three of the four gradient colours. The shapes are defined once in a fixed 512 by 568
 * space. onSizeChanged scales and centres them into the shown paths, and onDraw fills those paths.
 * Three colour animators share one duration and one delay and are left for callers to start. Only
 * outlineEndAnimator has an update listener, and it reads all three animators, so the colours
 * change only on its frames.
 */
package com.oh.app.cleanmastermodules.antivirus.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import common.app.module.util.TextDecoder
import kotlin.jvm.JvmOverloads
import kotlin.math.min

class ShieldView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null): View(context, attrs) {
    // Shield shape, drawn in a 512 x 568 coordinate space
    private val outlinePath: Path = Path().apply {
        moveTo(503.8f, 86.0f)
        cubicTo(409.9f, 85.8f, 323.7f, 53.7f, 255.1f, 0.0f)
        cubicTo(186.6f, 53.6f, 100.5f, 85.8f, 6.7f, 86.0f)
        cubicTo(-24.3f, 313.5f, 51.8f, 494.0f, 255.3f, 568.0f)
        cubicTo(458.8f, 494.0f, 539.5f, 314.0f, 503.8f, 86.0f)
        close()
    }

    /**
     * Repeats the outline, then adds two smaller nested contours inside it; how the rings fill
     * depends on the path's fill type and on each contour's direction.
     */
    private val innerFramePath: Path = Path().apply {
        moveTo(503.8f, 86.0f)
        cubicTo(409.9f, 85.8f, 323.7f, 53.7f, 255.1f, 0.0f)
        cubicTo(186.6f, 53.6f, 100.5f, 85.8f, 6.7f, 86.0f)
        cubicTo(-24.3f, 313.5f, 51.8f, 494.0f, 255.3f, 568.0f)
        cubicTo(458.8f, 494.0f, 539.5f, 314.0f, 503.8f, 86.0f)
        close()
        // Second contour, a shield inset about 20 units from the outline, running from y 22 to
        // 546.
        moveTo(255.2f, 22.0f)
        cubicTo(318.4f, 71.6f, 397.9f, 101.3f, 484.5f, 101.5f)
        cubicTo(517.4f, 312.1f, 443.0f, 477.7f, 255.3f, 546.0f)
        cubicTo(67.7f, 477.7f, -2.4f, 311.6f, 26.1f, 101.5f)
        cubicTo(112.6f, 101.3f, 192.0f, 71.5f, 255.2f, 22.0f)
        close()
        // Third contour, a still smaller shield running from y 52.9 to 519.6.
        moveTo(255.2f, 52.9f)
        lineTo(253.5f, 54.1f)
        cubicTo(193.8f, 95.9f, 124.0f, 120.8f, 50.3f, 125.4f)
        lineTo(48.2f, 125.5f)
        lineTo(48.1f, 126.0f)
        cubicTo(38.5f, 218.2f, 49.5f, 298.7f, 80.8f, 363.9f)
        lineTo(81.8f, 366.0f)
        cubicTo(115.9f, 435.5f, 173.1f, 487.2f, 253.5f, 518.9f)
        lineTo(255.2f, 519.6f)
        lineTo(256.9f, 519.0f)
        cubicTo(413.9f, 457.2f, 485.5f, 318.9f, 463.3f, 129.8f)
        lineTo(462.8f, 125.7f)
        lineTo(460.2f, 125.5f)
        cubicTo(386.4f, 120.9f, 316.4f, 96.0f, 256.8f, 54.1f)
        lineTo(255.2f, 52.9f)
        close()
    }

    // The shield scaled and centred in the view; the paths above stay in their own space
    private val shownOutlinePath = Path()
    private val shownInnerFramePath = Path()

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private var innerStartColor = Color.WHITE
    /**
     * innerStartColor stays fixed; the other three are overwritten with animator values on each
     * update.
     */
    private var innerEndColor = Color.parseColor(TextDecoder.decode(""))
    private var outlineStartColor = Color.parseColor(TextDecoder.decode(""))
    private var outlineEndColor = Color.parseColor(TextDecoder.decode(""))

    val innerEndAnimator = ValueAnimator.ofObject(ArgbEvaluator(),
        Color.parseColor(TextDecoder.decode("")),
        Color.parseColor(TextDecoder.decode(""))).apply {
        // Each animator waits 440 ms and then runs for 280 ms; with matching timing, animators
        // started together stay in step.
        duration = 280
        startDelay = 440
    }
    val outlineStartAnimator = ValueAnimator.ofObject(ArgbEvaluator(),
        Color.parseColor(TextDecoder.decode("")),
        Color.parseColor(TextDecoder.decode("")))
        .apply {
            duration = 280
            startDelay = 440
        }
    val outlineEndAnimator = ValueAnimator.ofObject(ArgbEvaluator(),
        Color.parseColor(TextDecoder.decode("")),
        Color.parseColor(TextDecoder.decode(""))).apply {
        duration = 280
        startDelay = 440
    }

    init {
        // One listener is enough, because updateColors pulls the current value from all three
        // animators.
        outlineEndAnimator.addUpdateListener {
            updateColors(this@ShieldView, it)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The shaders are rebuilt on every draw so they pick up the latest colours and height. The
        // gradient spans the full view height, not just the shield's bounds.
        outlinePaint.shader =
            LinearGradient(0f, 0f, 0f, height.toFloat(),
                outlineStartColor, outlineEndColor, Shader.TileMode.CLAMP)
        innerPaint.shader =
            LinearGradient(0f, 0f, 0f, height.toFloat(),
                innerStartColor, innerEndColor, Shader.TileMode.CLAMP)
        canvas.drawPath(shownOutlinePath, outlinePaint)
        canvas.drawPath(shownInnerFramePath, innerPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val matrix = Matrix()
        val scaleX = w.toFloat()
        val scaleY = h.toFloat()
        // The smaller ratio keeps the whole shield visible. For example, with w 1024 and h 568 the
        // ratios are 2 and 1, so scale is 1, dx is 512 - 256 = 256 and dy is 0, which centres the
        // shield horizontally.
        val scale = min(scaleX / 512f, scaleY / 568f)
        matrix.setScale(scale, scale)
        val dx = (scaleX / 2f) - (512f * scale / 2f)
        val dy = (scaleY / 2f) - (568f * scale / 2f)
        matrix.postTranslate(dx, dy)

        // transform writes into the shown paths and leaves the source paths untouched, so repeated
        // size changes never compound the scaling.
        outlinePath.transform(matrix, shownOutlinePath)
        innerFramePath.transform(matrix, shownInnerFramePath)
    }

    companion object {
        @JvmStatic
        fun updateColors(view: ShieldView, animator: ValueAnimator) {
            view.run {
                // Each animatedValue comes from ArgbEvaluator, so it can be cast to Int;
                // invalidate then schedules onDraw to rebuild the shaders.
                innerEndColor = innerEndAnimator.animatedValue as Int
                outlineStartColor = outlineStartAnimator.animatedValue as Int
                outlineEndColor = outlineEndAnimator.animatedValue as Int
                invalidate()
            }
        }
    }

}
