/*
 * Converts dp by multiplying by the app's display density, so 8 dp at density 2.75 gives 22 px,
 * and reads colours through the same context.
 */
package common.app.module.util

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.oh.framework.app.base.BaseApplication

fun dp(value: Int): Float = dp(value.toFloat())

fun dp(value: Float): Float = value * BaseApplication.getContext().resources.displayMetrics.density

fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(BaseApplication.getContext(), id)
