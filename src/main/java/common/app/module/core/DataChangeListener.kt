/*
 * Sends ChangeListener's onChanged on to onDataChanged, so implementers only write onDataChanged.
 */
package common.app.module.core

/** A [ChangeListener] whose screen names the call onDataChanged. */
interface DataChangeListener : ChangeListener {
    fun onDataChanged()

    override fun onChanged() = onDataChanged()
}
