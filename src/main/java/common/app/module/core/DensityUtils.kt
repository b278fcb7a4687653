/*
 * Converts dp to pixels with the system density, rounded. For example, 10 dp at density 2.5 gives
 * 25.
 */
package common.app.module.core

import android.content.res.Resources

object DensityUtils {
    fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
}
