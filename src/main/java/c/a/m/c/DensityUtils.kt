/*
 * Converts dp to pixels, rounding to nearest: 3 dp at density 1.5 gives 5.
 */
package c.a.m.c

import com.oh.framework.app.base.BaseApplication

object DensityUtils {
    fun dp2px(dp: Int): Int = (dp * BaseApplication.getContext().resources.displayMetrics.density + 0.5f).toInt()
}
