package com.oh.device.utils

import android.webkit.MimeTypeMap

/** File kinds by extension (lower case, no dot). */
object MimeUtils {
    val videoExtensions = setOf("mp4", "3gp", "mkv", "mov", "avi", "wmv", "flv", "webm", "m4v")
    val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic")
    val audioExtensions = setOf("mp3", "amr", "aac", "wav", "ogg", "m4a", "flac", "silk")

    fun getMimeTypeFromExtension(extension: String): String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

    fun getMimeType(extension: String) = getMimeTypeFromExtension(extension)
}
