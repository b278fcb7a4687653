/*
 * Draws a rocket rising on top of a tapering translucent trail, with all motion driven by animator
 * callbacks. updateProgress moves the rocket up and narrows the trail, updateFireScale resizes the
 * flame, and the five animate*Offset callbacks each write the same vertical offset that shifts the
 * whole drawing. onDraw rebuilds the trail path on every frame from progress and the view size,
 * then draws rocket, flame and trail in that order. Because the offset callbacks share one field,
 * if two run together each frame keeps the value from whichever updated last.
 */
package com.oh.app.cleanmastermodules.phoneboost.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import common.app.module.util.BitmapUtils
import common.app.module.util.dp
import common.app.module.util.getColor
import com.oh.app.R

class RocketView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs, 0) {
    var animatorSet: AnimatorSet? = null
    private val trailPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = getColor(R.color.white_45_transparent)
    }

    private val rocketPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private val trailPath = Path()

    private var scaleX = 1f

    private var translationY = 0f

    private var progress: Float = 0f

    private var rocketBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.png_phone_boost_rocket)
    /**
     * Both bitmaps are loaded once at construction, and the !! throws if loadSvg returns null.
     */
    private var fireBitmap: Bitmap = BitmapUtils.loadSvg(context, R.drawable.svg_phone_boost_rocket_fire)!!

    private var fireScaleX = 0.767f
    private var fireScaleY = 0.966f

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorSet?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(0f, translationY)
        // This is the trail top and the rocket's base: height − 350dp at progress 0, moving to
        // 130dp − 350dp (above the view) at progress 1. With a height of 800dp, progress 0.5 puts
        // it at 115dp.
        val currentTrailTop = height.toFloat() - dp(350) - (height.toFloat() - dp(130)) * progress
        val bottomY = height.toFloat()
        val centerX = width / 2f
        // Build trail path
        trailPath.apply {
            reset()
            // The closed shape spans the full bottom edge and curves in to a tip about 10dp wide
            // at currentTrailTop.
            moveTo(0f, bottomY)
            cubicTo(centerX - dp(10), height.toFloat() - dp(30), centerX - dp(5), bottomY - dp(250), centerX - dp(5), currentTrailTop)
            lineTo(width / 2 + dp(5), currentTrailTop)
            cubicTo(centerX + dp(5), bottomY - dp(250), centerX + dp(10), bottomY - dp(30), width.toFloat(), bottomY)
            close()
        }
        // Draw rocket head
        canvas.drawBitmap(rocketBitmap, centerX - rocketBitmap.width / 2, currentTrailTop - rocketBitmap.height, rocketPaint)

        // Draw rocket fire
        canvas.save()
        // Scaling pivots on the flame's top center, so the flame resizes without detaching from
        // the rocket; save/restore keeps this scale off the trail.
        canvas.scale(fireScaleX, fireScaleY, centerX, currentTrailTop - dp(5))
        canvas.drawBitmap(fireBitmap, centerX - fireBitmap.width / 2, currentTrailTop - dp(5), rocketPaint)
        canvas.restore()

        // This scale is applied last so only the trail narrows; the trail is drawn after the
        // rocket and flame, so it paints over them where they overlap.
        canvas.scale(scaleX, 1f, centerX, 0f)
        canvas.drawPath(trailPath, trailPaint)
    }

    companion object {
        @JvmStatic
        fun updateProgress(view: RocketView, animation: ValueAnimator) {
            // Animated values must be Float (ofFloat), or the cast throws.
            view.progress = animation.animatedValue as Float
            // The trail narrows as progress grows: progress 0.25 gives scaleX 0.75, and progress 1
            // collapses it to zero width.
            view.scaleX = 1 - (animation.animatedValue as Float)
            view.postInvalidate()
        }

        @JvmStatic
        fun animateLaunchOffset(view: RocketView, animation: ValueAnimator) {
            view.translationY = animation.animatedValue as Float
            view.postInvalidate()
        }

        @JvmStatic
        fun animateResetOffset(view: RocketView, animation: ValueAnimator) {
            view.translationY = animation.animatedValue as Float
            view.postInvalidate()
        }

        @JvmStatic
        fun animateShakeOffset(view: RocketView, animation: ValueAnimator) {
            view.translationY = animation.animatedValue as Float
            view.postInvalidate()
        }

        @JvmStatic
        fun animateHoverOffset(view: RocketView, animation: ValueAnimator) {
            view.translationY = animation.animatedValue as Float
            view.postInvalidate()
        }

        @JvmStatic
        fun animateFallOffset(view: RocketView, animation: ValueAnimator) {
            view.translationY = animation.animatedValue as Float
            view.postInvalidate()
        }

        @JvmStatic
        fun updateFireScale(view: RocketView, animation: ValueAnimator) {
            // A value of 0 gives the starting 0.767 × 0.966 scale, and a value of 1 gives 0.958 ×
            // 0.773.
            view.fireScaleX = 0.767f + (animation.animatedValue as Float) * 0.191f
            view.fireScaleY = 0.966f - (animation.animatedValue as Float) * 0.193f
            view.postInvalidate()
        }
    }
}
