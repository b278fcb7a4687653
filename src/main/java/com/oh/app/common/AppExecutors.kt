/*
 * Holds one cached thread pool; executor, backgroundExecutor, diskIO and ioExecutor all return
 * that same pool.
 */
package com.oh.app.common

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Threads for work off the main thread. */
object AppExecutors {
    val executor: Executor = Executors.newCachedThreadPool()

    val backgroundExecutor: Executor get() = executor

    val diskIO: Executor get() = executor

    val ioExecutor: Executor get() = executor
}
