/*
 * Fills the view with a two-colour diagonal gradient and animates it between has-garbage,
 * mid-garbage and no-garbage colour pairs. Each show method cancels the running AnimatorSet and
 * plays one 1200 ms linear animator. Its listener blends a dark and a light colour with an
 * ArgbEvaluator, writes them into a two-slot array and reapplies the gradient as the background.
 * The blended dark colour goes to a callback on each frame.
 */
package com.oh.app.cleanmastermodules.junkclean.view

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.oh.app.R
import common.app.module.core.colorRes
import kotlin.jvm.JvmOverloads

internal class JunkScanBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs, 0) {

    var animatorSet: AnimatorSet? = null
    private val gradient = GradientDrawable().apply {
        // With TR_BL, colors[0], the dark shade, sits at the top right and colors[1], the light
        // one, at the bottom left.
        orientation = GradientDrawable.Orientation.TR_BL
    }

    private val noGarbageLightColor = colorRes(R.color.main_no_garbage_color_light)
    private val noGarbageDarkColor = colorRes(R.color.main_no_garbage_color_dark)
    private val hasGarbageLightColor = colorRes(R.color.main_has_garbage_color_light)
    private val hasGarbageDarkColor = colorRes(R.color.main_has_garbage_color_dark)
    private val midGarbageLightColor = colorRes(R.color.junk_mid_garbage_color_light)
    private val midGarbageDarkColor = colorRes(R.color.junk_mid_garbage_color_dark)

    private val argbEvaluator = ArgbEvaluator()

    /**
     * Blends from mid to no-garbage, so it starts from the mid colours whatever was showing
     * before.
     */
    private fun animateToNoGarbage(colors: IntArray, callback: (Int) -> Unit, animator: ValueAnimator) {
        colors[0] = argbEvaluator.evaluate(animator.animatedFraction, midGarbageDarkColor, noGarbageDarkColor) as Int
        colors[1] = argbEvaluator.evaluate(animator.animatedFraction, midGarbageLightColor, noGarbageLightColor) as Int
        callback.invoke(colors[0])

        // Colors and background are reassigned on every frame so that the new blend is shown.
        gradient.colors = colors
        background = gradient
    }

    /**
     * Blends from has-garbage to mid; both the scan and a positive result use this same
     * transition.
     */
    private fun animateToMidGarbage(colors: IntArray, callback: (Int) -> Unit, animator: ValueAnimator) {
        colors[0] = argbEvaluator.evaluate(animator.animatedFraction, hasGarbageDarkColor, midGarbageDarkColor) as Int
        colors[1] = argbEvaluator.evaluate(animator.animatedFraction, hasGarbageLightColor, midGarbageLightColor) as Int
        callback.invoke(colors[0])

        gradient.colors = colors
        background = gradient
    }

    /**
     * Starts on the has-garbage pair, which is where animateToMidGarbage begins.
     */
    init {
        gradient.colors = intArrayOf(hasGarbageDarkColor, hasGarbageLightColor)
        background = gradient
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        animatorSet?.cancel()
    }

    fun showScanBackground() {
        animatorSet?.cancel()

        val colors = IntArray(2)
        // Passes a no-op callback; only showResultBackground reports colours.
        val animator = ValueAnimator.ofFloat(0f, 1f).apply { addUpdateListener { animation -> animateToMidGarbage(colors, {}, animation) } }
        animatorSet = AnimatorSet().apply {
            playTogether(animator)
            duration = 1200
            interpolator = LinearInterpolator()
        }
        animatorSet?.start()
    }

    /**
     * A scanSize above zero ends on the mid colours, and zero or below ends on the no-garbage
     * colours; the callback gets each frame's dark colour.
     */
    fun showResultBackground(scanSize: Long, callback: (Int) -> Unit) {
        animatorSet?.cancel()

        val colors = IntArray(2)
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { animation ->
                if (scanSize > 0) animateToMidGarbage(colors, callback, animation)
                else animateToNoGarbage(colors, callback, animation)
            }
        }

        animatorSet = AnimatorSet().apply {
            playTogether(animator)
            duration = 1200
            interpolator = LinearInterpolator()
        }

        animatorSet?.start()
    }

    /**
     * These equal the dark colour the callback receives at fraction 1 of each result animation.
     */
    val midGarbageColor get() = midGarbageDarkColor

    val noGarbageColor get() = noGarbageDarkColor

    companion object {
        /**
         * These wrappers let outside code run the private blend steps on a given view.
         */
        fun animateToMidGarbage(colors: IntArray, view: JunkScanBackgroundView, callback: (Int) -> Unit, animator: ValueAnimator) =
            view.animateToMidGarbage(colors, callback, animator)

        fun animateToNoGarbage(colors: IntArray, view: JunkScanBackgroundView, callback: (Int) -> Unit, animator: ValueAnimator) =
            view.animateToNoGarbage(colors, callback, animator)
    }
}
