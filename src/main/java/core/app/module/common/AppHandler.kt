/*
 * Posts blocks to one main-looper Handler after a fixed 100 ms, whatever thread calls postDelay.
 */
package core.app.module.common

import android.os.Handler
import android.os.Looper

/** Work posted to the main thread. */
object AppHandler {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs [block] on the main thread shortly, after the work under way. */
    fun postDelay(block: () -> Unit) {
        handler.postDelayed(block, 100L)
    }
}
