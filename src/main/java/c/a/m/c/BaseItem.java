/*
 * Adapts a photo model into the shared list item, taking the item's size from the model.
 */
package c.a.m.c;

import androidx.recyclerview.widget.RecyclerView;

/** A selectable list item showing one photo; its size is the photo's. */
public abstract class BaseItem<T extends PhotoBase> extends com.app.module.common.BaseItem<RecyclerView.ViewHolder, T> {

    /**
     * Set once in the constructor, so the item never changes model.
     */
    private final T model;

    public BaseItem(T model) {
        this.model = model;
    }

    @Override
    public long getSize() {
        return model.getSize();
    }
}
