/*
 * Holds the last antivirus scan's findings in memory. scanApps rebuilds virusApps from the
 * installed apps that pass isRisky and adds their number to the shared risk count.
 */
package app.common.module.util

import android.content.pm.ApplicationInfo
import com.app.module.common.TrustHelper
import com.oh.app.packagemanager.OptPackageManager
import com.oh.framework.app.base.BaseApplication

/** What the last antivirus scan found: the risks still open and the risky apps among them. */
object ScanStats {
    /** The risks found and not yet fixed; the detail screen counts it down as its rows go. */
    var threatCount = 0

    /**
     * Another name for threatCount: reads and writes go straight through to it.
     */
    var count: Int
        get() = threatCount
        set(value) {
            threatCount = value
        }

    /** The risky apps the last scan found, by package name. */
    val virusApps = mutableListOf<String>()

    /** Finds the risky apps among the installed ones, counts them as risks and returns how many there are. */
    fun scanApps(): Int {
        virusApps.clear()
        virusApps += OptPackageManager.getInstalledApplications().filter { isRisky(it) }.map { it.packageName }
        // The count is added to, not reset. With threatCount at 2 and three risky apps found, it
        // becomes 5 while 3 is returned.
        threatCount += virusApps.size
        return virusApps.size
    }

    /** An app is a risk when it came from outside an app store (no installer is known) and the user doesn't trust it. */
    fun isRisky(info: ApplicationInfo): Boolean {
        val installer = try {
            BaseApplication.getContext().packageManager.getInstallerPackageName(info.packageName)
        } catch (e: IllegalArgumentException) {
            null
        }
        return installer.isNullOrEmpty() && !TrustHelper.isTrusted(info.packageName)
    }
}
