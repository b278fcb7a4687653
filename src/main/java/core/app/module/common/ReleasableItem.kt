/*
 * A single method; each row decides what release() frees.
 */
package core.app.module.common

/** A list row that holds something to let go of when its list closes. */
interface ReleasableItem<T> {
    fun release()
}
