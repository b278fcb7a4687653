/*
 * Forwards found files to the callback through the scanner's handler. It shares the finished flag
 * with SpaceScanner.finishScan so that no file is reported after the scan ends.
 */
package core.app.module.common

import com.oh.clean.data.FileTypeInfo
import kotlin.jvm.internal.Ref

/** What VolumeSpaceTask reports to: found files reach [callback] on the scanner's main-thread handler. */
class SpaceScanListener(val scanner: SpaceScanner, val finished: Ref.BooleanRef,
                        val callback: SpaceScanner.Callback, val onEnd: Runnable) {
    @Volatile
    var cancelled = false

    fun onFileFound(info: FileTypeInfo) {
        // The flags are checked when the post runs, not when it is made, so a file posted just
        // before a cancel or finish is dropped.
        scanner.handler.post {
            if (!scanner.cancelled && !finished.element) callback.onFileFound(info)
        }
    }
}
