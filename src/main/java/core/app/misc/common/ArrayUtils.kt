package core.app.misc.common

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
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

    /** A screen shown after a call: over the lock screen, turning the screen on. */
    @Suppress("DEPRECATION")
    fun setup(activity: Activity) =
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

    fun <T> toList(item: T): List<T> = listOf(item)
}
