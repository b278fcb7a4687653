package c.a.m.c;

import androidx.recyclerview.widget.RecyclerView;

/** A FlexibleAdapter item with a plain holder type. */
public abstract class FlexibleItem extends com.app.module.common.FlexibleItem<RecyclerView.ViewHolder> {
}
