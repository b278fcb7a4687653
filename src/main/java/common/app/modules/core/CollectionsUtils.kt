/*
 * Java-callable statics; dpToPx rounds to nearest with the system density, so 3 dp at 1.5 gives
 * 4.5 + 0.5 and then 5.
 */
package common.app.modules.core

import android.content.res.Resources

object CollectionsUtils {

    @JvmStatic
    fun <T> listOf(item: T): List<T> = kotlin.collections.listOf(item)

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
