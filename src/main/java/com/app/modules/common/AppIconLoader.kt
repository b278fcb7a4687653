/*
 * Runs tasks on one background thread in the order they were submitted, never two at once.
 */
package com.app.modules.common

import java.util.concurrent.Executors

/** Loads app icons and labels off the main thread, one at a time. */
object AppIconLoader {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(task: () -> Unit) {
        executor.execute(task)
    }
}
