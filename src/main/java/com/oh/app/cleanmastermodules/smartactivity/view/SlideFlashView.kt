/*
 * Pulses a text view: start posts a runnable that swaps alpha between 1 and 0.4 every 600 ms for
 * as long as isRunning stays true. Clearing isRunning drops the pending step and leaves the text
 * fully opaque.
 */
package com.oh.app.cleanmastermodules.smartactivity.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The "slide to unlock" hint, which pulses while it runs. */
class SlideFlashView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    var isRunning = false
        set(value) {
            field = value
            if (!value) {
                removeCallbacks(flash)
                alpha = 1f
            }
        }

    private val flash: Runnable = object : Runnable {
        override fun run() {
            if (isRunning) {
                alpha = if (alpha < 1f) 1f else 0.4f
                postDelayed(this, 600)
            }
        }
    }

    fun start() {
        // The guard keeps a second start from posting a second loop, which would double the pulse
        // rate.
        if (!isRunning) {
            isRunning = true
            post(flash)
        }
    }
}
