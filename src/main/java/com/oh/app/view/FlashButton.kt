package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatButton

/** A button that flashes [repeatCount] times (or for ever) to draw the eye. */
class FlashButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    var repeatCount = Animation.INFINITE

    fun startFlash() {
        startAnimation(AlphaAnimation(1f, 0.6f).apply {
            duration = 600
            repeatMode = Animation.REVERSE
            repeatCount = this@FlashButton.repeatCount
        })
    }

    /** Whether the button flashes; false stops it. */
    var flashing: Boolean
        get() = animation != null
        set(value) = if (value) startFlash() else clearAnimation()
}
