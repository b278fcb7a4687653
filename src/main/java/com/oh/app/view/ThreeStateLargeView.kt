package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.oh.app.R

/**
 * A "select all" box with three states: [STATE_ALL], [STATE_NONE], [STATE_PART]. A click moves it to all
 * (from none or part) or to none (from all) before the click listener runs.
 */
class ThreeStateLargeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var state = STATE_NONE
        set(value) {
            field = value
            setImageResource(when (value) {
                STATE_ALL -> R.drawable.svg_check_box_selected
                STATE_PART -> R.drawable.svg_check_box_part
                else -> R.drawable.svg_check_box_unselected
            })
        }

    init {
        state = STATE_NONE
    }

    override fun performClick(): Boolean {
        state = if (state == STATE_ALL) STATE_NONE else STATE_ALL
        return super.performClick()
    }

    companion object {
        const val STATE_ALL = 0
        const val STATE_NONE = 1
        const val STATE_PART = 2
    }
}
