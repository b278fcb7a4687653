package core.app.module.common

import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

/** A row of a FlexibleAdapter list. */
abstract class FlexibleItem<VH : RecyclerView.ViewHolder> : AbstractFlexibleItem<VH>()
