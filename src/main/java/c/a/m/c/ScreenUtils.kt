/*
 * Screen width and dp conversion from the application context's display metrics. The Int form of
 * dpToPx truncates, and the Float form does no rounding.
 */
package c.a.m.c

object ScreenUtils {
    fun getScreenWidth(): Int = AppContextHolder.context.resources.displayMetrics.widthPixels

    fun dpToPx(dp: Float): Float = dp * AppContextHolder.context.resources.displayMetrics.density

    fun screenWidth(): Int = getScreenWidth()

    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat()).toInt()

    fun dpToPxFloat(dp: Float): Float = dpToPx(dp)
}
