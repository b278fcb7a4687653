/*
 * Contract of that risk-list row: isFirst, isDone and settingsKey describe it. fix and
 * invokeAction hand their result to a callback that takes a flexible-adapter item.
 */
package core.app.module.common

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

/** The risk-list row that proposes the call assistant; it asks the call permissions before it is fixed. */
interface CallAssistantItem {
    val isFirst: Boolean
    val isDone: Boolean
    val pendingCallback: (AbstractFlexibleItem<*>) -> Unit

    fun settingsKey(): String

    fun invokeAction(callback: ((AbstractFlexibleItem<*>) -> Unit)?)

    fun fix(callback: (AbstractFlexibleItem<*>) -> Unit)
}
