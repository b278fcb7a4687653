/*
 * Converts dp to pixels, truncating: 3 dp at density 1.5 gives 4.
 */
package c.a.m.c

object DimensionUtils {
    fun dpToPx(dp: Int): Int = ScreenUtils.dpToPx(dp.toFloat()).toInt()
}
