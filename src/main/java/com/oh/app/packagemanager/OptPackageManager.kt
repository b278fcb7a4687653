package com.oh.app.packagemanager

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import com.oh.framework.app.base.BaseApplication
import java.util.concurrent.CountDownLatch

/** The user's installed apps (not system apps, not this one), loaded once per app start on a background thread. */
object OptPackageManager {

    private var loadedFor: Context? = null
    private var latch = CountDownLatch(1)

    @Volatile
    private var apps: Map<String, ApplicationInfo> = emptyMap()

    /** Counted down once [packageMap] is loaded. */
    val initLatch: CountDownLatch
        get() {
            load()
            return latch
        }

    val packageMap: Map<String, ApplicationInfo>
        get() {
            load()
            return apps
        }

    @Synchronized
    private fun load() {
        val context = BaseApplication.getContext()
        if (loadedFor === context) {
            return
        }
        loadedFor = context
        val loading = CountDownLatch(1)
        latch = loading
        Thread {
            apps = context.packageManager.getInstalledApplications(0)
                .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName }
                .associateBy { it.packageName }
            loading.countDown()
        }.start()
    }

    private fun applicationInfo(packageName: String): ApplicationInfo? = packageMap[packageName]
        ?: try {
            BaseApplication.getContext().packageManager.getApplicationInfo(packageName, 0)
        } catch (e: Exception) {
            null
        }

    fun getAppName(packageName: String): String =
        applicationInfo(packageName)?.loadLabel(BaseApplication.getContext().packageManager)?.toString() ?: packageName

    fun loadIcon(packageName: String): Drawable? =
        applicationInfo(packageName)?.loadIcon(BaseApplication.getContext().packageManager)

    fun getAppIcon(packageName: String): Drawable? = loadIcon(packageName)

    fun getIcon(packageName: String): Drawable? = loadIcon(packageName)

    /** Counted down once [installedAppMap] is loaded. */
    val loadLatch: CountDownLatch
        get() = initLatch

    /** The installed apps as they are now (an app may have gone since [packageMap] was loaded). */
    val installedAppMap: Map<String?, ApplicationInfo>
        get() = getInstalledApplications().associateBy { it.packageName }

    /** The installed apps as [packageMap] holds them, read now. */
    fun getInstalledApplications(): List<ApplicationInfo> =
        BaseApplication.getContext().packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != BaseApplication.getContext().packageName }

    fun getAppLabel(packageName: String): CharSequence = getAppName(packageName)

    /** [packageMap] once it is loaded. */
    @JvmName("awaitPackageMap")
    fun getPackageMap(): Map<String, ApplicationInfo> {
        initLatch.await()
        return packageMap
    }

    /** The icons of the installed apps, by package name. */
    fun loadIcons(): Map<String, Drawable> = packageMap.keys.mapNotNull { name -> loadIcon(name)?.let { name to it } }.toMap()

    @Volatile
    private var icons: Pair<Map<String, ApplicationInfo>, Map<String, Drawable>>? = null

    /** [loadIcons] once the apps are loaded, kept while they stay the same. */
    fun getIcons(): Map<String, Drawable> {
        val map = getPackageMap()
        return icons?.takeIf { it.first === map }?.second ?: loadIcons().also { icons = map to it }
    }

    /** The names of the installed apps in [packageMap]. */
    fun getPackageNames(): Collection<String> = packageMap.keys

    /** The names of the installed apps, once they are loaded. */
    fun packageNames(): Collection<String> {
        initLatch.await()
        return packageMap.keys
    }
}
