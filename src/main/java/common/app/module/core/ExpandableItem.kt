package common.app.module.core

import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

/** An item whose children the adapter shows below it while it is expanded; all at the first level. */
interface ExpandableItem<VH : ExpandableViewHolder, S : IFlexible<*>> : IExpandable<VH, S> {
    override fun getExpansionLevel(): Int = 0
}
