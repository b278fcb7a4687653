package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatButton

/** A button that flashes to draw the eye. */
class FlashButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    fun startFlash() {
        startAnimation(AlphaAnimation(1f, 0.6f).apply {
            duration = 600
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }
}
