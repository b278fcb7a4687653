package com.oh.clean.api

import android.os.Environment
import android.os.Handler
import com.oh.clean.data.AppJunkInfo
import java.io.File
import java.util.concurrent.Future
import java.util.concurrent.Executors

/**
 * Scans the folders one messaging or short-video app keeps on external storage. Files in cache/temp folders are
 * safe junk (isPlaceholder = true, packageName = the folder's name); the others are the app's media, with
 * packageName = the app's package. Results go to the listener on [handler].
 */
class AppJunkTask(val handler: Handler) {

    abstract class Listener {
        open fun onJunkFound(info: AppJunkInfo) {}
        open fun onFinished() {}
    }

    @Volatile
    var isCanceled = false
    var job: Job? = null

    /** The running scan. */
    class Job(private val future: Future<*>) {
        fun cancel() {
            future.cancel(true)
        }
    }

    fun start(category: Int, listener: Listener) {
        job = Job(executor.submit {
            val root = Environment.getExternalStorageDirectory()
            FOLDERS[category]?.forEach { (packageName, folder) ->
                scan(File(root, folder), packageName, listener)
            }
            if (!isCanceled) handler.post { listener.onFinished() }
        })
    }

    private fun scan(dir: File, packageName: String, listener: Listener) {
        dir.walkTopDown().onEnter { !isCanceled }.filter { it.isFile && it.length() > 0 }.forEach { file ->
            val info = AppJunkInfo().apply {
                val safeFolder = file.parentFile?.name?.lowercase() in SAFE_FOLDERS
                isPlaceholder = safeFolder
                this.packageName = if (safeFolder) file.parentFile!!.name else packageName
                fileName = file.absolutePath
                path = file.absolutePath
                title = packageName
                size = file.length()
                lastModified = file.lastModified()
            }
            handler.post { if (!isCanceled) listener.onJunkFound(info) }
        }
    }

    companion object {
        const val CATEGORY_QQ = 1
        const val CATEGORY_SHORT_VIDEO = 2
        const val CATEGORY_WX = 3

        private val executor = Executors.newCachedThreadPool()
        private val SAFE_FOLDERS = setOf("cache", "temp", "tmp", "log", "logs")
        private val FOLDERS = mapOf(
            CATEGORY_QQ to listOf("com.tencent.mobileqq" to "tencent/MobileQQ", "com.tencent.mobileqq" to "Android/data/com.tencent.mobileqq"),
            CATEGORY_WX to listOf("com.tencent.mm" to "tencent/MicroMsg", "com.tencent.mm" to "Android/data/com.tencent.mm"),
            CATEGORY_SHORT_VIDEO to listOf(
                "com.ss.android.ugc.aweme" to "Android/data/com.ss.android.ugc.aweme",
                "com.ss.android.ugc.live" to "Android/data/com.ss.android.ugc.live",
                "com.smile.gifmaker" to "Android/data/com.smile.gifmaker",
            ),
        )
    }
}
