/*
 * Walks external storage on a new thread, gives each file a type by extension or age, and reports
 * every typed file to the listener as a FileTypeInfo. The listener's cancelled flag is the only
 * shared state. cancel sets it, the walk checks it before each entry, and onEnd runs only if it is
 * still false.
 */
package com.oh.clean.api

import android.os.Environment
import com.oh.clean.data.FileTypeInfo
import com.oh.device.utils.MimeUtils
import core.app.module.common.SpaceScanListener
import java.io.File
import java.util.Locale

/** Walks external storage on a worker thread and sorts its files by kind for the space screen. */
object VolumeSpaceTask {
    private val documentExtensions = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "csv", "odt", "epub")
    /** Other files untouched this long count as rarely used. */
    const val RARELY_USED_MS = 90L * 24 * 3600 * 1000

    fun scan(onEnd: Runnable, listener: SpaceScanListener) {
        Thread {
            walk(Environment.getExternalStorageDirectory(), listener)
            // A cancelled scan never reports its end, so onEnd means the walk finished.
            if (!listener.cancelled) onEnd.run()
        }.start()
    }

    fun cancel(listener: SpaceScanListener) {
        listener.cancelled = true
    }

    private fun walk(dir: File, listener: SpaceScanListener) {
        // listFiles gives null for a folder that can't be read, and the walk skips it without a
        // report.
        val files = dir.listFiles() ?: return
        for (file in files) {
            if (listener.cancelled) return
            if (file.isDirectory) {
                walk(file, listener)
            } else {
                val type = typeOf(file)
                // Type 0 files are dropped here, so the listener only sees files of types 1 to 6.
                if (type != 0) listener.onFileFound(FileTypeInfo(file.path, file.length(), file.lastModified(), type))
            }
        }
    }

    /** 1 video, 2 picture, 3 audio, 4 document, 5 APK, 6 rarely used, 0 none. */
    fun typeOf(file: File): Int {
        val extension = file.extension.lowercase(Locale.US)
        return when {
            extension in MimeUtils.videoExtensions -> 1
            extension in MimeUtils.imageExtensions -> 2
            extension in MimeUtils.audioExtensions -> 3
            extension in documentExtensions -> 4
            extension == "apk" -> 5
            // Only files with none of the known extensions reach the age test. For example, a
            // 100-day-old .jpg is still type 2.
            System.currentTimeMillis() - file.lastModified() > RARELY_USED_MS -> 6
            else -> 0
        }
    }
}
