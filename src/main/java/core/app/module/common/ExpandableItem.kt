/*
 * Pins getExpansionLevel() to 0 for every implementer; expansion state and sub-items still come
 * from IExpandable's other methods.
 */
package core.app.module.common

import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

/** A group head whose children the adapter shows below it while it is expanded; all at the first level. */
interface ExpandableItem<VH : ExpandableViewHolder, S : IFlexible<*>> : IExpandable<VH, S> {
    override fun getExpansionLevel(): Int = 0
}
