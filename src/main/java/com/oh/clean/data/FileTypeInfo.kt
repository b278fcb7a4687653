/*
 * Records one scanned file's path, size, time and type. path changes only through updatePath,
 * while fileType and time read type and lastModified under other names.
 */
package com.oh.clean.data

/** A file found by the space scan. [type]: 1 video, 2 picture, 3 audio, 4 document, 5 APK, 6 rarely used. */
class FileTypeInfo(path: String, val size: Long, var lastModified: Long, val type: Int) {
    var path: String = path
        private set

    val fileType: Int get() = type

    /** When the file was last changed (ms): a download's age. */
    val time: Long get() = lastModified

    fun updatePath(path: String) {
        this.path = path
    }

    override fun toString() = "FileTypeInfo($type, $path, $size)"
}
