/*
 * Describes list rows that show sub rows beneath them in a FlexibleAdapter, and expands or
 * collapses them there. toggle either inserts a row's sub rows right after it or removes every row
 * shown beneath it, nested expanded rows included, and then refreshes the row itself.
 */
package common.app.module.core;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/** A list row with sub rows [S] that it shows under it while expanded. */
public interface ExpandableItem<VH, S> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<S> getSubItems();

    default int getExpansionLevel() {
        return 0;
    }

    /** Shows the sub rows of the row at [position] under it, or hides them (and theirs) if shown. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void toggle(FlexibleAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        // Positions of plain rows are ignored, so a tap on one changes nothing.
        if (!(item instanceof ExpandableItem)) {
            return;
        }
        ExpandableItem expandable = (ExpandableItem) item;
        if (expandable.isExpanded()) {
            // collapse counts the rows before any are removed. For example, a row with 2 sub rows,
            // one of them expanded with 3 of its own, removes 5 rows starting at position + 1.
            adapter.removeRange(position + 1, collapse(expandable));
        } else {
            expandable.setExpanded(true);
            adapter.addItems(position + 1, new ArrayList(expandable.getSubItems()));
        }
        // a row emptied while bound (its size 0) collapses during the layout: its change is told after it
        RecyclerView view = adapter.getRecyclerView();
        // RecyclerView throws IllegalStateException if told of a change during a layout pass, so
        // the notification waits for a post.
        if (view != null && view.isComputingLayout()) view.post(() -> adapter.notifyItemChanged(position));
        else adapter.notifyItemChanged(position);
    }

    /** Collapses [item] and its expanded sub rows; returns how many rows were shown under it. */
    @SuppressWarnings("rawtypes")
    static int collapse(ExpandableItem item) {
        int shown = 0;
        if (item.isExpanded()) {
            for (Object sub : item.getSubItems()) {
                // Each sub row counts once, plus whatever its own expanded subtree shows.
                shown += 1 + (sub instanceof ExpandableItem ? collapse((ExpandableItem) sub) : 0);
            }
        }
        // The flag is cleared even when the row was already collapsed, and then 0 is returned.
        item.setExpanded(false);
        return shown;
    }
}
