/*
 * Lists installed user apps with the memory their running processes hold, and stops an app's
 * background processes through ActivityManager; save and skip stop the app too.
 */
package com.oh.app.common

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import com.oh.framework.app.base.BaseApplication

/** The user's apps that may be running in the background, and stopping them. */
object InstalledAppsProvider {

    private val activityManager: ActivityManager
        get() = BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    /** Installed apps, not system ones nor this one, that were not force-stopped. */
    fun getInstalledApps(): List<InstalledAppInfo> {
        val context = BaseApplication.getContext()
        val pids = HashMap<String, MutableList<Int>>()
        // One process can host several packages, so its pid is counted under each of them.
        activityManager.runningAppProcesses.orEmpty().forEach { process ->
            process.pkgList.orEmpty().forEach { pids.getOrPut(it) { ArrayList() }.add(process.pid) }
        }
        // Apps with the system or stopped flag are left out, and so is this app itself.
        return context.packageManager.getInstalledApplications(0)
            .filter { it.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_STOPPED) == 0 }
            .filter { it.packageName != context.packageName }
            .map { InstalledAppInfo(it.packageName, memoryOf(pids[it.packageName].orEmpty())) }
    }

    fun getApps(): List<InstalledAppInfo> = getInstalledApps()

    private fun memoryOf(pids: List<Int>): Long {
        if (pids.isEmpty()) {
            return 0
        }
        // totalPss is in KiB, hence the factor of 1024: pids holding 10000 and 5000 KiB give
        // 15360000 bytes.
        return activityManager.getProcessMemoryInfo(pids.toIntArray()).sumOf { it.totalPss.toLong() } * 1024
    }

    /** Stops the app's background processes. */
    fun stopApp(app: InstalledAppInfo) = activityManager.killBackgroundProcesses(app.packageName)

    fun save(app: InstalledAppInfo) = stopApp(app)

    fun skip(app: InstalledAppInfo) = stopApp(app)
}
