/*
 * Holds no state; applySpan clamps its range, so out-of-range indices never make setSpan throw.
 */
package core.app.module.common

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import c.a.m.c.ScreenUtils

/** Bold red over [start, end) of [text], the part of it past its end left out. */
fun applySpan(text: SpannableString, start: Int, end: Int) {
    // A text of length 10 with start 8 and end 20 gives [8, 10); start 12 gives the empty range
    // [10, 10).
    val from = start.coerceIn(0, text.length)
    val to = end.coerceIn(from, text.length)
    text.setSpan(ForegroundColorSpan(Color.rgb(0xE5, 0x39, 0x35)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    text.setSpan(StyleSpan(android.graphics.Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * toInt() truncates toward zero, so 1.5 px becomes 1.
 */
fun dp(value: Int): Int = ScreenUtils.dpToPx(value.toFloat()).toInt()

/** The intent for an event log. */
fun Intent.toLogString(): String = toUri(0)
