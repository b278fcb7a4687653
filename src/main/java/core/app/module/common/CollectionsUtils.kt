/*
 * Unit, path and span helpers. The dp overloads and parsePathData pass through to
 * com.app.module.common. applyBoldSpan bolds a range exclusive at both ends, so the end character
 * and text typed at either edge stay regular.
 */
package core.app.module.common

import android.graphics.Path
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import com.app.module.common.ViewUtils

object CollectionsUtils {
    fun dp(dp: Float): Float = ViewUtils.dpToPx(dp)

    fun dp(dp: Int): Int = com.app.module.common.CollectionsUtils.dp(dp)

    fun parsePathData(pathData: String, path: Path) = ViewUtils.parsePathData(pathData, path)

    /** Bold over the characters [start] until [end] of [text]. */
    fun applyBoldSpan(text: SpannableString, start: Int, end: Int) =
        text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}
