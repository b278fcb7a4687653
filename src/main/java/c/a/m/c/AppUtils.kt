/*
 * Looks up string resources through the application context, not through an activity's.
 */
package c.a.m.c

import androidx.annotation.StringRes
import com.oh.framework.app.base.BaseApplication

object AppUtils {
    fun getString(@StringRes id: Int): String = BaseApplication.getContext().getString(id)
}
