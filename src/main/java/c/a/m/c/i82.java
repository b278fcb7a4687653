package c.a.m.c;

import java.util.List;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

/** FlexibleAdapter's IExpandable under the names this build's items override. */
public interface i82<VH extends ExpandableViewHolder, S extends IFlexible> extends IExpandable<VH, S> {

    /** The sub-items. */
    List<S> 㬼();

    /** The expansion level. */
    int 㱔();

    @Override
    default List<S> getSubItems() {
        return 㬼();
    }

    @Override
    default int getExpansionLevel() {
        return 㱔();
    }
}
