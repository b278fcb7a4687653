/*
 * A single no-argument callback; the listener looks up what changed itself.
 */
package common.app.module.core

/** Told when a row's check state changed. */
interface OnChangeListener {
    fun onChange()
}
