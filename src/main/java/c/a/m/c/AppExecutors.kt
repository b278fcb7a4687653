/*
 * Two shared executors. One is a cached pool that adds threads on demand and reuses idle ones. The
 * other is a single thread that runs tasks in the order they were submitted.
 */
package c.a.m.c

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Worker threads: [executor] for work the user waits for, [backgroundExecutor] for the rest. */
object AppExecutors {
    val executor: Executor = Executors.newCachedThreadPool()

    val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()
}
