/*
 * Span and string helpers. setColorSpan resolves the colour through the application context, and
 * applyStyleSpan passes the range to core.app.module.common.applySpan.
 */
package core.app.misc.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import c.a.m.c.AppUtils
import com.oh.framework.app.base.BaseApplication

object CollectionsUtils {
    /** Colours the characters [start] until [end] of [text] with the colour resource [color]. */
    fun setColorSpan(text: SpannableString, @ColorRes color: Int, start: Int, end: Int) {
        val span = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), color))
        // The span is exclusive at both ends, so 0 to 3 colours three characters, and text later
        // inserted at either edge stays plain.
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun getString(@StringRes id: Int): String = AppUtils.getString(id)

    fun applyStyleSpan(text: SpannableString, start: Int, end: Int) = core.app.module.common.applySpan(text, start, end)
}
