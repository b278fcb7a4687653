/*
 * Draws a round badge that swaps a centered icon for a counter and animates a spinning stroke ring
 * around it. The init block builds paints and animators, and each animator's update listener
 * writes one field through a companion helper and invalidates the view. onDraw reads those fields
 * (arcOffset, textAlpha, textScale, bitmapAlpha, strokeAlpha, isIdle, count) every frame. The
 * intended call order is startSpin first, then pulse once per counted item, then startStrokeFade
 * to hide the ring.
 */
package com.oh.app.cleanmastermodules.antivirus.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator

import c.a.m.c.AnimatorUtils
import c.a.m.c.SpinEndListener
import c.a.m.c.StringDecoder

import com.oh.app.R
import com.oh.framework.app.base.BaseApplication

import kotlin.jvm.JvmOverloads

class SpinningView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs, 0) {

    var arcOffset = 0
    var textAlpha = 0
    var count = 0
    /**
     * Built lazily on the first draw from the size at that moment, inset 4 px on each side so the
     * 4 px stroke stays inside the view.
     */
    var arcBounds: RectF? = null
    val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    var isIdle = true
    var textScale = 1.0f
    var strokeAlpha = 255
    var bitmapAlpha = 255
    /**
     * Assigned, along with every animator below, only when attrs is non-null and not in edit mode.
     */
    lateinit var icon: Bitmap
    var textSize = 0.0f
    lateinit var spinAnimator: ValueAnimator
    lateinit var pulseAnimator: ValueAnimator
    lateinit var fadeOutAnimator: ValueAnimator
    lateinit var fadeInAnimator: ValueAnimator
    lateinit var animatorSet: AnimatorSet
    lateinit var strokeFadeAnimator: ValueAnimator

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (arcBounds == null) {
            val inset = 4
            arcBounds = RectF(inset.toFloat(), inset.toFloat(), (width - inset).toFloat(), (height - inset).toFloat())
        }

        // The fill circle follows the text fade at 24% strength, for example textAlpha 255 gives
        // 61.
        val ballAlpha = textAlpha.times(0.24f).toInt()
        fillPaint.alpha = ballAlpha
        bitmapPaint.alpha = bitmapAlpha
        textPaint.textSize = textSize.times(textScale)
        textPaint.alpha = textAlpha
        strokePaint.alpha = strokeAlpha

        if (bitmapAlpha != 0) {
            val left = (width - icon.width) / 2f
            val top = (height - icon.height) / 2f
            canvas.drawBitmap(icon, left, top, bitmapPaint)
        }

        if (textAlpha != 0) {
            // Subtracting half of (descent + ascent) centers the glyphs vertically, because ascent
            // is negative and drawText takes a baseline.
            canvas.drawText(count.toString(), width / 2f, (height / 2f).minus((textPaint.descent() + textPaint.ascent()) / 2f), textPaint)
        }

        // Idle shows one full ring of radius (width - 4) / 2. Otherwise the fill disc of radius
        // (width - 8) / 2 and two opposite 90° arcs rotated by arcOffset are drawn. A 180° turn
        // brings the pair back to its starting shape.
        if (isIdle) {
            canvas.drawCircle(width / 2f, height / 2f, ((width - 2 * 2) / 2f), strokePaint)
        } else {
            canvas.drawCircle(width / 2f, height / 2f, ((width - 2 * 4) / 2f), fillPaint)
            canvas.drawArc(arcBounds!!, arcOffset.plus(0f), 90f, false, strokePaint)
            canvas.drawArc(arcBounds!!, arcOffset.plus(180f), 90f, false, strokePaint)
        }
    }

    /**
     * The count resets and the idle ring turns into arcs at once. The arcs only move after the
     * spin animator's 800 ms delay, while the icon fade-out and the counter fade-in run together
     * for 80 ms.
     */
    fun startSpin() {
        count = 0
        isIdle = false
        spinAnimator.start()
        animatorSet.start()
    }

    /**
     * strokePaint draws both the idle ring and the spinning arcs, so this fades whichever of them
     * is showing.
     */
    fun startStrokeFade() {
        strokeFadeAnimator.start()
    }

    /**
     * Bumps the shown number and scales the text from 1.0 to 1.2 and back over 200 ms.
     */
    fun pulse() {
        count += 1
        pulseAnimator.start()
    }

    companion object {
        /**
         * Each helper casts animatedValue to the type of its animator (ofInt gives Int, ofFloat
         * gives Float) and invalidates so onDraw picks up the new value.
         */
        private fun updateTextAlpha(view: SpinningView, animator: ValueAnimator) {
            view.textAlpha = animator.animatedValue as Int
            view.invalidate()
        }

        private fun updateTextScale(view: SpinningView, animator: ValueAnimator) {
            view.textScale = animator.animatedValue as Float
            view.invalidate()
        }

        private fun updateBitmapAlpha(view: SpinningView, animator: ValueAnimator) {
            view.bitmapAlpha = animator.animatedValue as Int
            view.invalidate()
        }

        private fun updateArcOffset(view: SpinningView, animator: ValueAnimator) {
            view.arcOffset = animator.animatedValue as Int
            view.invalidate()
        }

        private fun updateStrokeAlpha(view: SpinningView, animator: ValueAnimator) {
            view.strokeAlpha = animator.animatedValue as Int
            view.invalidate()
        }
    }

    init {
        if (!isInEditMode && attrs != null) {
            var array: TypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SpinningView)
            // Index 0 of the styleable array holds the icon drawable; -1 is returned when it is
            // unset.
            val resourceId = array.getResourceId(0, -1)
            array.recycle()
            icon = BitmapFactory.decodeResource(resources, resourceId)
            strokePaint.color = Color.WHITE
            strokePaint.strokeWidth = 4.00f
            strokePaint.style = Paint.Style.STROKE
            fillPaint.color = Color.parseColor(StringDecoder.decode(""))
            // Base counter size is 24 dp in pixels, for example 48 px at density 2, and onDraw
            // multiplies it by textScale.
            textSize = 24 * resources.displayMetrics.density
            textPaint.color = Color.WHITE
            textPaint.textSize = textSize
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.typeface = Typeface.createFromAsset(BaseApplication.getContext()!!.assets, StringDecoder.decode(""))
            // The arc offset runs from 0 to 180 degrees over 700 ms, speeding up toward the end.
            spinAnimator = ValueAnimator.ofInt(0, 180)
            spinAnimator.interpolator = AccelerateInterpolator()
            spinAnimator.duration = 700L
            spinAnimator.startDelay = 800L
            spinAnimator.addUpdateListener { updateArcOffset(this, it) }
            spinAnimator.addListener(SpinEndListener(this))
            pulseAnimator = ValueAnimator.ofFloat(1.0f, 1.2f, 1.0f)
            pulseAnimator.interpolator = AccelerateDecelerateInterpolator()
            pulseAnimator.duration = 200L
            pulseAnimator.addUpdateListener { updateTextScale(this, it) }
            fadeOutAnimator = ValueAnimator.ofInt(255, 0)
            AnimatorUtils.setupAnimator(fadeOutAnimator)
            fadeOutAnimator.duration = 80L
            fadeOutAnimator.addUpdateListener { updateBitmapAlpha(this, it) }
            fadeInAnimator = ValueAnimator.ofInt(0, 255)
            AnimatorUtils.setupAnimator(fadeInAnimator)
            fadeInAnimator.duration = 80L
            fadeInAnimator.addUpdateListener { updateTextAlpha(this, it) }
            animatorSet = AnimatorSet()
            // Plays the icon fade-out and the counter fade-in together, so the two swap in one 80
            // ms step.
            animatorSet.playTogether(fadeOutAnimator, fadeInAnimator)
            strokeFadeAnimator = ValueAnimator.ofInt(255, 0)
            AnimatorUtils.setupAnimator(strokeFadeAnimator)
            strokeFadeAnimator.duration = 140L
            strokeFadeAnimator.addUpdateListener { updateStrokeAlpha(this, it) }
        }
    }
}
