/*
 * Holds the extension sets the space scan sorts files by, and maps an extension to a MIME type
 * through Android's MimeTypeMap.
 */
package com.oh.device.utils

import android.webkit.MimeTypeMap
import java.util.Locale

/** File kinds by extension (lower case, no dot). */
object MimeUtils {
    val videoExtensions = setOf("mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "ts")
    val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
    val audioExtensions = setOf("mp3", "wav", "aac", "m4a", "amr", "ogg", "flac", "wma", "mid", "opus")

    fun getMimeType(extension: String): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.US))

    fun getMimeTypeFromExtension(extension: String): String? = getMimeType(extension)
}
