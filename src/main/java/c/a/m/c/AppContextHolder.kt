/*
 * Hands out BaseApplication's application context, fetched again on every read.
 */
package c.a.m.c

import android.content.Context
import com.oh.framework.app.base.BaseApplication

object AppContextHolder {
    val context: Context
        get() = BaseApplication.getContext()
}
