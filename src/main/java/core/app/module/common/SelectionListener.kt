/*
 * Implementers write only onSelectionChanged(); refresh() forwards to it unless overridden.
 */
package core.app.module.common

/** Told when an item's selection changes; refresh() is the same call under the items' name. */
interface SelectionListener {
    fun onSelectionChanged()

    fun refresh() = onSelectionChanged()
}
