/*
 * Base for selectable list rows that report a byte size through getSize. The selection state lives
 * in the row itself, and subclasses supply the size.
 */
package com.app.module.common;

import androidx.recyclerview.widget.RecyclerView;

/** A list item of model type T that can be selected and has a size in bytes. */
public abstract class BaseItem<VH extends RecyclerView.ViewHolder, T> extends FlexibleItem<VH> {

    /**
     * One flag backs all four accessors, so selected and checked never disagree.
     */
    private boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        selected = checked;
    }

    public abstract long getSize();
}
