package com.oh.clean.api

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import com.oh.clean.data.AppStorageInfo
import com.oh.framework.app.base.BaseApplication
import android.os.Environment
import java.io.File

/** Lists the installed apps that are not part of the system, with their sizes, on a worker thread. */
class AppInternalTask(handler: Handler?) {
    private val handler = handler ?: Handler(Looper.getMainLooper())
    private var callback: Callback? = null
    @Volatile
    private var cancelled = false

    interface Callback {
        fun onAppFound(info: AppStorageInfo)
        fun onFinished()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun start() {
        cancelled = false
        Thread {
            val context = BaseApplication.getContext()
            val pm = context.packageManager
            for (app in pm.getInstalledApplications(0)) {
                if (cancelled) return@Thread
                if (app.flags and ApplicationInfo.FLAG_SYSTEM != 0 || app.packageName == context.packageName) continue
                val info = sizeOf(context, app, app.loadLabel(pm).toString())
                handler.post { if (!cancelled) callback?.onAppFound(info) }
            }
            handler.post { if (!cancelled) callback?.onFinished() }
        }.start()
    }

    fun cancel() {
        cancelled = true
    }

    private fun sizeOf(context: Context, app: ApplicationInfo, label: String): AppStorageInfo {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val manager = context.getSystemService(StorageStatsManager::class.java)
                val stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName, Process.myUserHandle())
                return AppStorageInfo(app.packageName, label, stats.appBytes, stats.dataBytes, stats.cacheBytes)
            } catch (e: Exception) {
                // no usage access: the APK's own size only
            }
        }
        val apk = app.sourceDir?.let { File(it).length() } ?: 0L
        return AppStorageInfo(app.packageName, label, apk, 0L, 0L)
    }

    companion object {
        /** Empties the cache folder the app [packageName] keeps on external storage. */
        fun clearCache(packageName: String) = Runnable {
            if (packageName.isNotEmpty()) {
                val cache = File(Environment.getExternalStorageDirectory(), "Android/data/$packageName/cache")
                cache.listFiles()?.forEach { it.deleteRecursively() }
            }
        }

        /** Empties this app's own caches. */
        fun clean() = Runnable {
            BaseApplication.getContext().cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
