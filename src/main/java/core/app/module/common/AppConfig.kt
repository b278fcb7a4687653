/*
 * Reports whether the installed build is debuggable, from FLAG_DEBUGGABLE in the application's
 * ApplicationInfo.
 */
package core.app.module.common

import android.content.pm.ApplicationInfo
import com.oh.framework.app.base.BaseApplication

/** How the app was built. */
object AppConfig {
    fun isDebug() = BaseApplication.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
