package com.oh.app.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout

/** The screen's main action at its bottom: one wide button, green when it can act, grey when not. */
class BottomButtonLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val flashButton = Button(context).apply { setTextColor(Color.WHITE) }

    init {
        addView(flashButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setPositive(true)
    }

    fun setPositive(positive: Boolean) {
        flashButton.isEnabled = positive
        flashButton.setBackgroundColor(if (positive) Color.rgb(0x43, 0xA0, 0x47) else Color.rgb(0xBD, 0xBD, 0xBD))
    }
}
