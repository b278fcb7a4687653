/*
 * Loads a list on a new thread, then hands each item to a fixed thread pool. Each task calls
 * process and then onResult, so results arrive in any order, on pool threads.
 */
package core.app.modules.common

import java.util.concurrent.Executors

/** Loads a list ([loadAll]) on a worker, then [process]es its items on [threads] threads, reporting each. */
abstract class ListLoader<T>(private val threads: Int) {

    /** Works on one item, on a worker thread. */
    abstract fun process(index: Int, item: T): T

    /** Called on a worker thread with each processed item ([success] false: [item] is the unprocessed one). */
    abstract fun onResult(success: Boolean, item: T?)

    abstract fun loadAll(): List<T>

    fun load() {
        Thread {
            val items = loadAll()
            // A new pool for each load. threads must be at least 1, or newFixedThreadPool throws.
            val pool = Executors.newFixedThreadPool(threads)
            items.forEachIndexed { index, item ->
                pool.execute {
                    val result = try {
                        process(index, item)
                    } catch (e: RuntimeException) {
                        null
                    }
                    // A RuntimeException from process reports failure with the original item.
                    // Other throwables are not caught here.
                    onResult(result != null, result ?: item)
                }
            }
            // shutdown lets queued tasks finish but accepts no new ones. Nothing here waits for
            // them to complete.
            pool.shutdown()
        }.start()
    }
}
