/*
 * Passes a category's check change on to its CleanItem's listener, and does nothing while no
 * listener is set.
 */
package common.app.module.core

import com.oh.app.cleanmastermodules.specialclean.home.CleanItem

/** Tells [cleanItem]'s listener that one of its categories was checked or unchecked. */
class CategoryListener(private val cleanItem: CleanItem) {
    fun onChange() {
        cleanItem.listener?.onChange()
    }
}
