/*
 * Abstract expandable, selectable list item whose children are CategoryItem entries and which acts
 * as a SubItemsParent; its ViewHolder passes a null view and adapter to its base.
 */
package com.oh.app.cleanmastermodules.junkclean.item

import common.app.module.core.ExpandableItem
import common.app.module.core.FlexibleItem
import common.app.module.core.SelectableItem
import common.app.module.core.SubItemsParent

import eu.davidea.viewholders.ExpandableViewHolder

abstract class SimpleAppInfoItem : FlexibleItem<SimpleAppInfoItem.ViewHolder>(), ExpandableItem<SimpleAppInfoItem.ViewHolder, CategoryItem>, SubItemsParent, SelectableItem {
    class ViewHolder protected constructor() : ExpandableViewHolder(null, null)
}
