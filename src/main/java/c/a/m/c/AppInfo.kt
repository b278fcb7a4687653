/*
 * versionName stays empty until load runs, and also when the package reports no version name.
 */
package c.a.m.c

import com.oh.framework.app.base.BaseApplication

/** This app's own version, read from the package manager by [load]. */
object AppInfo {
    var versionName: String = ""
        private set

    fun load() {
        val context = BaseApplication.getContext()
        versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
