package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.oh.app.R

/** A check box drawn as an image; a click flips it before the click listener runs. */
class CheckBoxLargeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var isChecked = false
        set(value) {
            field = value
            setImageResource(if (value) R.drawable.svg_check_box_selected else R.drawable.svg_check_box_unselected)
        }

    init {
        isChecked = false
    }

    override fun performClick(): Boolean {
        isChecked = !isChecked
        return super.performClick()
    }
}
