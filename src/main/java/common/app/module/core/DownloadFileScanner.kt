/*
 * Names the public Downloads folder and adds a file from it to the end of the given list, typed by
 * VolumeSpaceTask's rules. Unlike the space scan, it keeps type 0 files too.
 */
package common.app.module.core

import android.os.Environment
import com.oh.clean.api.VolumeSpaceTask
import java.io.File

/** The download folders, and each file found in them as a [DownloadInfo] typed as the space scan types files. */
object DownloadFileScanner {
    val downloadDirs: List<String>
        get() = listOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path)

    fun collectFile(file: File, list: ArrayList<DownloadInfo>) {
        list += DownloadInfo(file.path, file.length(), file.lastModified(), VolumeSpaceTask.typeOf(file))
    }
}
