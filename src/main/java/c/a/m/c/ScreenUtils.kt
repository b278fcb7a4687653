package c.a.m.c

object ScreenUtils {
    fun dpToPx(dp: Float): Float = dp * AppContextHolder.context.resources.displayMetrics.density

    fun getScreenWidth(): Int = AppContextHolder.context.resources.displayMetrics.widthPixels

    fun screenWidth(): Int = getScreenWidth()
}
