/*
 * One callback with no arguments; the listener rereads whatever data it shows.
 */
package core.app.module.common

/** Told when the data a screen shows changed. */
interface DataChangeListener {
    fun onDataChanged()
}
