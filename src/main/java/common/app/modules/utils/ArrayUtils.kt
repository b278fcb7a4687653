/*
 * Forwards each call: dp to ScreenUtils, colours to AppContextHolder's context, path parsing to
 * common.app.module.core.parsePath, and isAllowed to stopSupervision of
 * core.app.misc.common.ArrayUtils.
 */
package common.app.modules.utils

import android.graphics.Path
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import c.a.m.c.AppContextHolder
import c.a.m.c.ScreenUtils

object ArrayUtils {
    fun dp(value: Float): Float = ScreenUtils.dpToPx(value)

    fun dp(value: Int): Float = ScreenUtils.dpToPx(value.toFloat())

    fun isAllowed(pkg: String) = core.app.misc.common.ArrayUtils.stopSupervision(pkg)

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContextHolder.context, id)

    fun parsePath(pathData: String, into: Path) = common.app.module.core.parsePath(pathData, into)
}
