/*
 * onChanged forwards to refresh, whose default body does nothing until overridden.
 */
package common.app.module.core

/** A row holding sub rows: a change of a sub row refreshes it. */
interface SubItemsParent : ChangeListener {
    fun refresh() {}

    override fun onChanged() = refresh()
}
