package core.app.misc.common

import android.content.Intent
import androidx.annotation.StringRes
import c.a.m.c.AppContextHolder
import c.a.m.c.ScreenUtils

object ArrayUtils {
    fun resolveText(@StringRes id: Int): CharSequence = AppContextHolder.context.getText(id)

    /** The extra under [key] has been acted on: it is taken out of the intent. */
    fun consume(intent: Intent, key: String) = intent.removeExtra(key)

    fun dpToPx(dp: Int): Int = ScreenUtils.dpToPx(dp.toFloat()).toInt()

    fun dpToPxF(dp: Float): Int = ScreenUtils.dpToPx(dp).toInt()

    fun dpToPx(dp: Float): Float = ScreenUtils.dpToPx(dp)
}
