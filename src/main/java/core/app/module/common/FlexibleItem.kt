package core.app.module.common

import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

/**
 * Base of rows whose holder type the adapter must know, such as expandable group heads (IExpandable needs it):
 * the holder methods take the library's own types. Other rows use common.app.module.core.FlexibleItem.
 */
abstract class FlexibleItem<VH : RecyclerView.ViewHolder> : AbstractFlexibleItem<VH>()
