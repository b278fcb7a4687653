/*
 * Reads a colour resource through the application context with ContextCompat.getColor.
 */
package common.app.module.util

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.oh.framework.app.base.BaseApplication

object ResUtils {
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(BaseApplication.getContext(), id)
}
