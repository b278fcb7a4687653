/*
 * Holds one scan's shared state: its cancel flag, running listener and main-thread handler.
 * finishScan ends a scan through that handler, so it runs after the file posts already queued and
 * onFinished comes last.
 */
package core.app.module.common

import android.os.Handler
import android.os.Looper
import com.oh.clean.data.FileTypeInfo
import kotlin.jvm.internal.Ref

/** One space scan at a time; its results are delivered on [handler] (main thread). */
class SpaceScanner {
    /**
     * A plain field, read on the main thread by posted blocks. Once it is true, neither files nor
     * onFinished are delivered.
     */
    var cancelled = false
    val handler = Handler(Looper.getMainLooper())
    var runningTask: SpaceScanListener? = null

    interface Callback {
        fun onFileFound(info: FileTypeInfo)
        fun onFinished()
    }

    companion object {
        /** Ends the scan once, after the files already posted. */
        fun finishScan(scanner: SpaceScanner, finished: Ref.BooleanRef, callback: Callback) {
            scanner.handler.post {
                // finished guards against a second finish: a later call finds it true and does
                // nothing.
                if (!finished.element && !scanner.cancelled) {
                    finished.element = true
                    scanner.runningTask = null
                    callback.onFinished()
                }
            }
        }

        fun onScanTimeout(onEnd: Runnable) {
            onEnd.run()
        }
    }
}
