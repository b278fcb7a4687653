/*
 * Paints a diagonal two-color gradient background and recolors it frame by frame from animator
 * updates. The gradient starts on the has-garbage dark/light pair. On each frame, the companion
 * callbacks read animatedFraction, blend each end color with ArgbEvaluator, write the pair into a
 * caller-owned array and hand it back to the drawable. Running updateHasGarbageColors and then
 * updateNoGarbageColors gives one continuous has-garbage → mid → no-garbage sweep, because the
 * second leg starts exactly where the first ends. Any AnimatorSet stored in animatorSet is
 * cancelled when the view leaves the window.
 */
package com.oh.app.cleanmastermodules.phoneboost.view

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import common.app.module.util.Callback
import common.app.module.util.getColor
import com.oh.app.R

class BoostEmitBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs, 0) {

    /**
     * Assigned from outside and held only so onDetachedFromWindow can cancel it, which stops
     * update callbacks after detach.
     */
    var animatorSet: AnimatorSet? = null
    private val gradientDrawable = GradientDrawable()

    private val noGarbageColorLight = getColor(R.color.main_no_garbage_color_light)
    private val noGarbageColorDark = getColor(R.color.main_no_garbage_color_dark)
    private val hasGarbageColorLight = getColor(R.color.main_has_garbage_color_light)
    private val hasGarbageColorDark = getColor(R.color.main_has_garbage_color_dark)

    private val midGarbageColorLight = getColor(R.color.junk_mid_garbage_color_light)
    private val midGarbageColorDark = getColor(R.color.junk_mid_garbage_color_dark)

    private val argbEvaluator: ArgbEvaluator = ArgbEvaluator()

    /**
     * These report the dark and light ends given to the gradient in init, not the colors shown
     * after an animation has run.
     */
    val startColor get() = hasGarbageColorDark
    val endColor get() = hasGarbageColorLight

    init {
        gradientDrawable.orientation = GradientDrawable.Orientation.TR_BL
        gradientDrawable.colors = intArrayOf(hasGarbageColorDark, hasGarbageColorLight)
        background = gradientDrawable
    }

    companion object {
        /**
         * Alias for updateHasGarbageColors, the first leg of the sweep.
         */
        @JvmStatic
        fun updateFirstColor(colors: IntArray, view: BoostEmitBackgroundView, callback: Callback, animation: ValueAnimator) =
            updateHasGarbageColors(colors, view, callback, animation)

        /**
         * Alias for updateNoGarbageColors, the second leg.
         */
        @JvmStatic
        fun updateSecondColor(colors: IntArray, view: BoostEmitBackgroundView, callback: Callback, animation: ValueAnimator) =
            updateNoGarbageColors(colors, view, callback, animation)

        // Animator update: blends the has-garbage colors towards the mid-garbage colors
        @JvmStatic
        fun updateHasGarbageColors(colors: IntArray, view: BoostEmitBackgroundView, callback: Callback, animation: ValueAnimator) {
            // colors must hold at least two entries, with index 0 as the dark end; at fraction 0.5
            // each ARGB channel lands halfway between the has-garbage and mid values.
            colors[0] = view.argbEvaluator.evaluate(animation.animatedFraction, view.hasGarbageColorDark, view.midGarbageColorDark) as Int
            colors[1] = view.argbEvaluator.evaluate(animation.animatedFraction, view.hasGarbageColorLight, view.midGarbageColorLight) as Int
            // The callback receives only the blended dark color.
            callback.invoke(colors[0])
            view.gradientDrawable.colors = colors
            view.background = view.gradientDrawable
        }

        // Animator update: blends the mid-garbage colors towards the no-garbage colors
        @JvmStatic
        fun updateNoGarbageColors(colors: IntArray, view: BoostEmitBackgroundView, callback: Callback, animation: ValueAnimator) {
            colors[0] = view.argbEvaluator.evaluate(animation.animatedFraction, view.midGarbageColorDark, view.noGarbageColorDark) as Int
            colors[1] = view.argbEvaluator.evaluate(animation.animatedFraction, view.midGarbageColorLight, view.noGarbageColorLight) as Int
            callback.invoke(colors[0])
            view.gradientDrawable.colors = colors
            view.background = view.gradientDrawable
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorSet?.cancel()
    }
}
