/*
 * Nests an ExpandableViewHolder subclass whose protected constructor passes only nulls to its
 * base.
 */
package com.oh.app.cleanmastermodules.junkclean.item

import eu.davidea.viewholders.ExpandableViewHolder

class SimpleGroupHead {
    class ViewHolder protected constructor() : ExpandableViewHolder(null,null)
}
