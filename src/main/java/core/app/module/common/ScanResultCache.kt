/*
 * synchronizedList locks each single call, but iterating still needs synchronized on the list.
 * allFiles and recoverableFiles return these same lists.
 */
package core.app.module.common

import com.oh.clean.data.FileTypeInfo

/** The space scan's files, handed from the home screen to the detail screen, and those the detail screen removed. */
object ScanResultCache {
    val scannedInfos: MutableList<FileTypeInfo> = java.util.Collections.synchronizedList(ArrayList())
    val pendingInfos: MutableList<FileTypeInfo> = java.util.Collections.synchronizedList(ArrayList())

    val allFiles get() = scannedInfos
    val recoverableFiles get() = pendingInfos
}
