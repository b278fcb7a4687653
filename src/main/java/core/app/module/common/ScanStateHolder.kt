/*
 * DialogUtils reads isDone() to skip its dialog and sets it on confirm.
 */
package core.app.module.common

/** A scanning screen that knows whether its scan has finished. */
interface ScanStateHolder {
    fun setDone(done: Boolean)

    fun isDone(): Boolean
}
