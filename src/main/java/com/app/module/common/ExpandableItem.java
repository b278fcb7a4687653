/*
 * Marks a header for FlexibleAdapter whose sub-items show when it is expanded. Unless a header
 * overrides it, every header reports level 0, the top level.
 */
package com.app.module.common;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

/** A FlexibleAdapter header that shows or hides its sub-items. */
public interface ExpandableItem extends IExpandable<ExpandableViewHolder, IFlexible> {

    @Override
    default int getExpansionLevel() {
        return 0;
    }
}
