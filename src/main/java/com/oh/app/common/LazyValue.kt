/*
 * Wraps Kotlin's lazy, whose default mode runs init at most once, even across threads.
 */
package com.oh.app.common

/** A value made by [init] the first time it is read. */
class LazyValue<T>(init: () -> T) {
    val value: T by lazy(init)
}
