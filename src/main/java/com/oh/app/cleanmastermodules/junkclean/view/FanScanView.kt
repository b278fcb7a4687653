/*
 * Spins a fan bitmap clipped to a path fitted inside the view, and can overlay a cover bitmap
 * clipped to a copy of that path shrunk about the centre. onSizeChanged fits the path, and onDraw
 * reads the angle, cover scale and paint alphas. start and showScanResult drive those fields
 * through the AnimatorSet held in animatorSet. Each of them cancels the running set before
 * building its own, and detaching also cancels it.
 */
package com.oh.app.cleanmastermodules.junkclean.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.oh.app.R
import common.app.module.core.StringDecoder
import common.app.module.core.dpToPx
import common.app.module.core.parsePath
import kotlin.jvm.JvmOverloads

internal class FanScanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs, 0) {

    private var coverScale = 0f
    var animatorSet: AnimatorSet? = null
    /**
     * showScanResult sets this for a positive scan size and start clears it; while it is true,
     * onDraw also paints the cover.
     */
    var showCover = false

    private var rotateAngle = 0f

    private var fanPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var coverPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var fanBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.png_junk_clean_fan)!!
    private var coverBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.png_junk_clean_fan_cover)!!

    private val fanPath = Path().apply {
        parsePath(StringDecoder.decode(""), this)
    }
    /**
     * Stays empty until onSizeChanged fits fanPath into it, so nothing is drawn before layout.
     */
    private val scaledPath = Path()
    private val clipPath = Path()

    private val rotateMatrix = Matrix()
    private val scaleMatrix = Matrix()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        animatorSet?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Rebuilt each frame because the cover branch transforms clipPath in place; without the
        // reset the cover scale would compound frame after frame.
        clipPath.reset()

        clipPath.addPath(scaledPath)
        canvas.clipPath(clipPath)
        // Pivots on the view centre with a fixed 1.5 degree offset; the cover reuses this matrix
        // so both bitmaps line up.
        rotateMatrix.setRotate(rotateAngle - 1.5f, width / 2f, height / 2f)
        canvas.drawBitmap(fanBitmap, rotateMatrix, fanPaint)

        if (showCover) {
            scaleMatrix.setScale(coverScale, coverScale, width / 2f, height / 2f)
            // The second clip intersects the first, so the cover shows only inside the path scaled
            // by coverScale; at 0.5 that is the inner half.
            clipPath.transform(scaleMatrix)
            canvas.clipPath(clipPath)
            canvas.drawBitmap(coverBitmap, rotateMatrix, coverPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val bounds = RectF()
        fanPath.computeBounds(bounds, true)
        // Insets 55 dp on each side: a 400 px square at density 2 leaves a 180 px square, and
        // CENTER keeps the path's aspect ratio.
        val target = RectF(dpToPx(55), dpToPx(55), w - dpToPx(55), h - dpToPx(55))

        val matrix = Matrix()
        matrix.setRectToRect(bounds, target, Matrix.ScaleToFit.CENTER)
        fanPath.transform(matrix, scaledPath)
    }

    fun start() {
        animatorSet?.cancel()
        showCover = false
        val scaleAnimator = ValueAnimator.ofFloat(0f, 1f).apply { addUpdateListener { animator ->
            scaleX = animator.animatedValue as Float
            scaleY = animator.animatedValue as Float
            // 204 is 80% of 255, so a value of 0.5 gives alpha 102.
            fanPaint.alpha = (animator.animatedValue as Float * 204).toInt()
            postInvalidate()
        } }
        // The angle comes from the fraction, not the int value; at 600 of 1200 ms the fan sits at
        // 360 degrees, and it ends after two full turns.
        val rotateAnimator = ValueAnimator.ofInt(0, 720).apply { addUpdateListener { animator ->
            rotateAngle = animator.animatedFraction * 720
            postInvalidate()
        } }
        animatorSet = AnimatorSet().apply {
            playTogether(scaleAnimator, rotateAnimator)
            duration = 1200
            interpolator = LinearInterpolator()
        }

        animatorSet?.start()
    }

    /**
     * Steps play in sequence: the fan grows back in, then for a positive scanSize the cover fades
     * in and then grows, then an idle animator runs, and then done runs. The set gives no
     * duration, so each step uses the animator default.
     */
    fun showScanResult(scanSize: Long, done: () -> Unit) {
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply { addUpdateListener { animator ->
            coverPaint.alpha = (animator.animatedFraction * 255).toInt()
            postInvalidate()
        } }
        val scaleAnimator = ValueAnimator.ofFloat(0f, 1f).apply { addUpdateListener { animator ->
            coverScale = animator.animatedValue as Float
            postInvalidate()
        } }
        val startAnimator = ValueAnimator.ofFloat(0f, 1f).apply { addUpdateListener { animator ->
            scaleX = animator.animatedFraction
            scaleY = animator.animatedFraction
            fanPaint.alpha = (animator.animatedFraction * 204).toInt()
        } }

        animatorSet?.cancel()
        animatorSet = AnimatorSet().apply {
            val animators = mutableListOf<Animator>(startAnimator)
            if (scanSize > 0) {
                showCover = true
                animators.add(alphaAnimator)
                animators.add(scaleAnimator)
            }
            animators.add(ValueAnimator.ofInt(0, 1000))
            playSequentially(animators)
            // Cancelling a set also ends it, so done still runs when start, showScanResult or
            // detaching cuts this short.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    done.invoke()
                }
            })
        }

        animatorSet?.start()
    }

    companion object {
        /**
         * These are static copies of the listener bodies above that take the view explicitly and
         * use the same 204 and 255 alpha maps; applyScaleAndAlpha simply forwards here.
         */
        fun updateScaleAndAlpha(view: FanScanView, animator: ValueAnimator) {
            view.scaleX = animator.animatedValue as Float
            view.scaleY = animator.animatedValue as Float
            view.fanPaint.alpha = (animator.animatedValue as Float * 204).toInt()
            view.postInvalidate()
        }

        fun updateRotation(view: FanScanView, animator: ValueAnimator) {
            view.rotateAngle = animator.animatedFraction * 720
            view.postInvalidate()
        }

        fun updateCoverAlpha(view: FanScanView, animator: ValueAnimator) {
            view.coverPaint.alpha = (animator.animatedFraction * 255).toInt()
            view.postInvalidate()
        }

        fun updateCoverScale(view: FanScanView, animator: ValueAnimator) {
            view.coverScale = animator.animatedValue as Float
            view.postInvalidate()
        }

        fun applyScaleAndAlpha(view: FanScanView, animator: ValueAnimator) = updateScaleAndAlpha(view, animator)
    }
}
