/*
 * Plays one animated cycle per bitmap. The icon fades in while sliding in from the left, then
 * loses its colour, fades and slides out to the right. Meanwhile the embedded BubbleView sends up
 * bubbles in that icon's colours. The enter and exit sets are chained through their listeners and
 * share one captured index, so each cycle starts only after the previous exit ends. The
 * OptimizeListener hears about each entry and about the end of the sequence. The progress label
 * counts per icon, or along a separate timed animation when there are more than ten items.
 */
package com.oh.app.cleanmastermodules.batterysaver.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.oh.app.R
import java.util.concurrent.atomic.AtomicReferenceArray

class OptimizeBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val iconImageView: ImageView = LayoutInflater.from(context).inflate(R.layout.layout_battery_saver_optimize_bottom_content, this, true).findViewById(R.id.optimize_icon_image_view)
    private val bubbleView : BubbleView = findViewById(R.id.optimize_bubble_view)
    private val numLabel : TextView = findViewById(R.id.optimize_num_label)

    /**
     * May be null, in which case the callbacks are skipped. setAnimatorListener assigns this same
     * property.
     */
    var listener : OptimizeListener? = null

    interface OptimizeListener {
        fun onIterationCompleted()

        fun onAllCompleted()
    }

    fun setAnimatorListener(listener: OptimizeListener) {
        this.listener = listener
    }

    /**
     * bitmaps must be non-empty and particleColors must hold an entry for each bitmap index, or
     * the lookups in onAnimationStart throw. count only drives the label.
     */
    @SuppressLint("")
    fun startIconAnimators(bitmaps: List<Bitmap?>, particleColors: AtomicReferenceArray<IntArray>, count: Int) {
        val iconVisibleAnimator = ObjectAnimator.ofFloat(iconImageView, View.ALPHA, 0f, 1f).apply {
            duration = 160
        }
        // The width is read when this method runs, so before layout it is 0 and the icon does not
        // slide.
        val enterDragAnimator = ObjectAnimator.ofFloat(iconImageView, View.TRANSLATION_X, -iconImageView.width.toFloat(), 0f).apply {
            duration = 160
            interpolator = DecelerateInterpolator()
        }
        val enterVisibleAnimatorSet = AnimatorSet().apply {
            playTogether(iconVisibleAnimator,enterDragAnimator)
        }
        val exitVisibleAnimator = ObjectAnimator.ofFloat(iconImageView, View.ALPHA, 1f, 0f).apply {
            // Within the exit set, desaturation runs from 0 to 1140 ms, the fade from 1140 to 1920
            // ms and the slide from 1760 to 1920 ms. One cycle, including the 160 ms entry,
            // therefore takes about 2080 ms.
            startDelay = 1140
            duration = 780
        }

        val exitDragAnimator = ObjectAnimator.ofFloat(iconImageView, View.TRANSLATION_X, 0f, iconImageView.width.toFloat()).apply {
            startDelay = 1760
            duration = 160
            interpolator = AccelerateInterpolator()
        }

        val saturationAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 1140
            addUpdateListener {
                val colorMatrix = ColorMatrix().apply {
                    setSaturation(it.animatedValue as Float)
                }
                iconImageView.colorFilter = ColorMatrixColorFilter(colorMatrix)
            }
        }

        val exitVisibleAnimatorSet = AnimatorSet().apply {
            playTogether(saturationAnimator, exitVisibleAnimator, exitDragAnimator)
        }

        // Shared by both listeners: the enter listener reads it, and the exit listener advances
        // it.
        var iconIndex = 0

        enterVisibleAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                iconImageView.setImageBitmap(bitmaps.get(iconIndex))
                // The bubble animator's own 360 ms delay and 1400 ms duration place the bubbles
                // between 360 and 1760 ms into this cycle.
                bubbleView.refresh(particleColors[iconIndex]);
                if (count <= 10) {
                    numLabel.text = "${iconIndex + 1}/${bitmaps.size}"
                }

            }

            override fun onAnimationEnd(animation: Animator?) {
                // Fires once per icon, after its entry and before its exit.
                listener?.onIterationCompleted()
                exitVisibleAnimatorSet.start()
            }
        })

        exitVisibleAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                iconIndex ++
                if (iconIndex < bitmaps.size) {
                    enterVisibleAnimatorSet.start()
                } else {
                    listener?.onAllCompleted()
                }
            }
        })

        enterVisibleAnimatorSet.start()

        // Above ten, the label instead climbs linearly from 0 to count over 19.2 s, regardless of
        // how many icon cycles actually run.
        if (count > 10) {
            ValueAnimator.ofInt(0, count).apply {
                duration = 19200
                interpolator = LinearInterpolator()
                addUpdateListener {
                    numLabel.text = "${it.animatedValue as Int}/${count}"
                }
            }.start()
        }

    }
}
