/*
 * Runs loading jobs on one background thread, one at a time, in queue order.
 */
package common.app.misc.core

import java.util.concurrent.Executors

/** Runs icon and label loading off the main thread, one job at a time. */
object AppIconLoader {
    private val executor = Executors.newSingleThreadExecutor()

    fun load(block: () -> Unit) {
        executor.execute(block)
    }
}
