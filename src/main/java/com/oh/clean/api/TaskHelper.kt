/*
 * Queues tasks on one shared background thread, which runs them one at a time in the order they
 * were given.
 */
package com.oh.clean.api

import java.util.concurrent.Executors

/** Runs the engine's tasks one after another off the main thread. */
object TaskHelper {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(task: Runnable) = executor.execute(task)
}
