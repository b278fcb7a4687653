package common.app.module.core;

import java.util.List;

/** A list row with sub rows [S] that it shows under it while expanded. */
public interface ExpandableItem<VH, S> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<S> getSubItems();

    default int getExpansionLevel() {
        return 0;
    }
}
