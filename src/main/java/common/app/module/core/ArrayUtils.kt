package common.app.module.core

import android.app.Activity
import android.view.WindowManager

object ArrayUtils {

    /** A screen shown after a call: over the lock screen, turning the screen on. */
    @JvmStatic
    fun setup(activity: Activity) {
        @Suppress("DEPRECATION")
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    @JvmStatic
    fun <T> toList(item: T): List<T> = listOf(item)
}
