/*
 * Applies a foreground colour span, resolving the colour resource through the application context.
 */
package c.a.m.c

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.oh.framework.app.base.BaseApplication

object ArrayUtils {
    /** Colours [text] from [start] to [end] with the colour resource [color]. */
    fun setColorSpan(text: SpannableString, @ColorRes color: Int, start: Int, end: Int) {
        val value = ContextCompat.getColor(BaseApplication.getContext(), color)
        // end is exclusive, and the span does not grow onto text typed at either edge. For
        // example, start 0 and end 3 colour the first three characters.
        text.setSpan(ForegroundColorSpan(value), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
