package com.oh.app.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

/** The screen's main action at its bottom: one wide flashing button, green when it can act, grey when not. */
class BottomButtonLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val flashButton = FlashButton(context, null).apply { setTextColor(Color.WHITE) }

    private var positive = true

    init {
        addView(flashButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setPositive(true)
    }

    fun isPositive() = positive

    fun setPositive(positive: Boolean) {
        this.positive = positive
        flashButton.isEnabled = positive
        flashButton.setBackgroundColor(if (positive) Color.rgb(0x43, 0xA0, 0x47) else Color.rgb(0xBD, 0xBD, 0xBD))
    }
}
