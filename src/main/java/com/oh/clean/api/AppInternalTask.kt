package com.oh.clean.api

import android.os.Environment
import com.oh.framework.app.base.BaseApplication
import java.io.File

/** Tasks on apps' own storage, run through [TaskHelper]. */
class AppInternalTask {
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
