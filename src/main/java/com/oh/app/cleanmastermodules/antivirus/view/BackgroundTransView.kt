/*
 * Paints the view background with a diagonal two-colour gradient and lets animation code move it
 * through three stages: start, then middle, then end. The gradient begins with the dark and light
 * start colours. The two companion functions are meant to run inside a ValueAnimator update step.
 * They write a blended dark and light colour into a caller-owned array, pass the dark one to the
 * callback, and hand the array back to the drawable. transAnimatorSet is assigned from outside and
 * cancelled when the view leaves its window.
 */
package com.oh.app.cleanmastermodules.antivirus.view

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.oh.app.R
import common.app.module.util.ResUtils
import kotlin.jvm.JvmOverloads

class BackgroundTransView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null) : View(context, attrs){

    /**
     * With TR_BL the first colour, the dark one, sits at the top-right corner and the second, the
     * light one, at the bottom-left.
     */
    private val gradientDrawable = GradientDrawable().apply {
        orientation = GradientDrawable.Orientation.TR_BL
    }
    var transAnimatorSet: AnimatorSet? = null
    val startColorLight = ResUtils.getColor(R.color.anti_virus_start_color_light)
    val startColorDark = ResUtils.getColor(R.color.anti_virus_start_color_dark)
    private val middleColorLight = ResUtils.getColor(R.color.anti_virus_middle_color_light)
    private val middleColorDark = ResUtils.getColor(R.color.anti_virus_middle_color_dark)
    private val endColorLight = ResUtils.getColor(R.color.anti_virus_end_color_light)
    private val endColorDark = ResUtils.getColor(R.color.anti_virus_end_color_dark)
    private val argbEvaluator = ArgbEvaluator()

    init {
        gradientDrawable.colors = intArrayOf(startColorDark, startColorLight)
        background = gradientDrawable
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops update steps from touching a view that is no longer attached; nothing
        // happens when no set was assigned.
        transAnimatorSet?.cancel()
    }

    companion object {
        // Animation step blending the middle colours towards the end colours
        @JvmStatic
        fun updateMiddleToEnd(colors: IntArray, view: BackgroundTransView, onColor: (Int) -> Unit, animator: ValueAnimator) {
            // animatedFraction 0 yields the middle colours and 1 the end colours; ArgbEvaluator
            // blends each channel between them.
            colors[0] = view.argbEvaluator.evaluate(animator.animatedFraction, view.middleColorDark, view.endColorDark) as Int
            colors[1] = view.argbEvaluator.evaluate(animator.animatedFraction, view.middleColorLight, view.endColorLight) as Int
            onColor(colors[0])
            // colors needs at least two slots, dark at index 0 and light at index 1; reassigning
            // it makes the drawable take the new values.
            view.gradientDrawable.colors = colors
            view.background = view.gradientDrawable
        }

        // Animation step blending the start colours towards the middle colours
        @JvmStatic
        fun updateStartToMiddle(colors: IntArray, view: BackgroundTransView, onColor: (Int) -> Unit, animator: ValueAnimator) {
            colors[0] = view.argbEvaluator.evaluate(animator.animatedFraction, view.startColorDark, view.middleColorDark) as Int
            colors[1] = view.argbEvaluator.evaluate(animator.animatedFraction, view.startColorLight, view.middleColorLight) as Int
            onColor(colors[0])
            view.gradientDrawable.colors = colors
            view.background = view.gradientDrawable
        }
    }

}
