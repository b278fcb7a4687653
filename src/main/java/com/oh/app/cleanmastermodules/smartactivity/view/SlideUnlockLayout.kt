/*
 * Turns a drag over the layout into an unlock decision. The intercept step takes the gesture from
 * the children once the finger moves more than 16 px. onTouchEvent then scrolls the content with
 * the finger and, on release, reports 2 or 0 to the listener. The content stays where it was
 * released until reset puts it back.
 */
package com.oh.app.cleanmastermodules.smartactivity.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The lock screen's root: the user drags its content right (or up, where enabled). Let go past a third of the
 * width (height), the listener hears state 2 (unlocked); let go before, state 0.
 */
class SlideUnlockLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface SlideListener {
        fun onSlideStateChanged(state: Int)
    }

    var upEnabled = true
    var rightEnabled = true
    var slideListener: SlideListener? = null

    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
            }
            // The slop is compared in raw pixels, not dp.
            MotionEvent.ACTION_MOVE -> return abs(ev.rawX - downX) > SLOP || abs(ev.rawY - downY) > SLOP
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only rightward x and upward y movement count; a disabled direction contributes 0.
        val dx = if (rightEnabled) (event.rawX - downX).coerceAtLeast(0f) else 0f
        val dy = if (upEnabled) (event.rawY - downY).coerceAtMost(0f) else 0f
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> scrollTo(-dx.toInt(), -dy.toInt())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Cancel never unlocks. E.g. with width 900, a release 320 px to the right passes
                // the 300 px threshold and reports 2.
                val unlocked = event.actionMasked == MotionEvent.ACTION_UP &&
                    (dx > width / 3f || -dy > height / 3f)
                slideListener?.onSlideStateChanged(if (unlocked) 2 else 0)
            }
        }
        return true
    }

    /** Puts the content back in place. */
    fun reset() {
        scrollTo(0, 0)
    }

    companion object {
        private const val SLOP = 16
    }
}
