/*
 * Returns the list of the shared InstalledAppsProvider minus the packages in
 * IgnoreListManager.ignoreList, read anew on each call; skip() passes through unchanged.
 */
package core.app.module.common

import com.oh.app.common.InstalledAppInfo
import common.app.module.core.IgnoreListManager

/** Phone boost's view of the running apps: the ones on the boost ignore list are left alone. */
object InstalledAppsProvider {
    fun getInstalledApps(): List<InstalledAppInfo> =
        com.oh.app.common.InstalledAppsProvider.getInstalledApps().filter { it.packageName !in IgnoreListManager.ignoreList }

    fun skip(app: InstalledAppInfo) = com.oh.app.common.InstalledAppsProvider.skip(app)
}
