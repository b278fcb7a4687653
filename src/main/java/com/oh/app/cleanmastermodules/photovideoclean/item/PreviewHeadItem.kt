/*
 * Represents one collapsible group header in a FlexibleAdapter list, owning its child items and a
 * running total of their sizes. Children are appended through addChild, which also adds to
 * totalSize, and the header row shows that total next to a three-state check worked out from how
 * many children are selected. Tapping the check selects or clears every child, refreshes the whole
 * adapter and then runs the callback so the owner can recompute its own state. Tapping the row
 * toggles expansion through the view holder and swaps the arrow and bottom divider to match.
 */
package com.oh.app.cleanmastermodules.photovideoclean.item

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.module.common.BaseItem
import com.app.module.common.CollectionsUtils
import com.app.module.common.ExpandableItem
import com.app.module.common.FileSizeFormatter
import com.app.module.common.FlexibleItem
import com.oh.app.R
import com.oh.app.view.ThreeStateLargeView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class PreviewHeadItem<T : BaseItem<*,*>>(
        val title: String,
        val callback: () -> Unit
) : AbstractFlexibleItem<ExpandableViewHolder>(), ExpandableItem {
    /**
     * Children in insertion order; the same list is returned as the adapter's sub items, so
     * changing it changes what the adapter shows when expanded.
     */
    val items = mutableListOf<T>()
    /**
     * Sum of child sizes as they were added; code that removes children must subtract their sizes
     * itself to keep this in step.
     */
    var totalSize = 0L
    @JvmField
    var expanded = false

    override fun isExpanded() = expanded

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun getSubItems(): MutableList<T> {
        return items
    }

    override fun getLayoutRes() = R.layout.item_preview_header

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ExpandableViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, passedHolder: ExpandableViewHolder, position: Int, payloads: MutableList<Any>) {
        val holder = passedHolder as ViewHolder
        holder.titleView.text = title
        holder.sizeView.text = FileSizeFormatter.format(totalSize, true)
        // State 1 means none selected, 2 means some, 0 means all; for example 5 children with 2
        // selected gives 2 in 1..4, so state 2. An empty list counts 0 selected and shows state 1.
        if (items.count { it.selected } == 0) {
            holder.checkView.state = 1
            holder.sizeView.setTextColor(CollectionsUtils.getColor(R.color.black_light_54_transparent))
        } else if (items.count { it.selected } in 1..(items.size - 1)) {
            holder.checkView.state = 2
            holder.sizeView.setTextColor(CollectionsUtils.getColor(R.color.primary_green))
        } else {
            holder.checkView.state = 0
            holder.sizeView.setTextColor(CollectionsUtils.getColor(R.color.primary_green))
        }
        // From the all-selected state 0 a tap clears every child; from state 1 or 2 it selects
        // them all, and the callback runs after the refresh.
        holder.checkView.setOnClickListener {
            if (holder.checkView.state == 0) {
                items.forEach {
                    it.selected = true
                }
            } else {
                items.forEach {
                    it.selected = false
                }
            }
            adapter?.notifyDataSetChanged()

            callback()
        }
        holder.arrowView.setImageResource(if (expanded) {
            R.drawable.svg_arrow_down
        } else {
            R.drawable.svg_arrow_up
        })
        // Expanded is read after toggleExpansion, so the arrow and divider follow the state the
        // toggle leaves behind.
        holder.itemView.setOnClickListener {
            holder.toggleExpansion()
            if (expanded) {
                holder.arrowView.setImageResource((R.drawable.svg_arrow_down))
                holder.bottomLineView.visibility = View.INVISIBLE
            } else {
                holder.arrowView.setImageResource(R.drawable.svg_arrow_up)
                holder.bottomLineView.visibility = View.VISIBLE

            }
        }
        // Reapplied on every bind so a recycled holder does not keep the divider visibility of a
        // different header.
        if (expanded) {
            holder.bottomLineView.visibility = View.INVISIBLE
        } else {
            holder.bottomLineView.visibility = View.VISIBLE
        }
    }

    fun addChild(child: T) {
        items.add(child)
        totalSize += child.size
    }

    fun getSelectedSize() :Long{
        // Recomputed on each call from the selected flags, unlike totalSize, which is kept up to
        // date incrementally.
        return items.filter { it.selected }.map{it.size}.sum()
    }

    override fun getItemViewType(): Int {
        return 0
    }

    /**
     * Identity equality keeps two headers with the same title distinct to the adapter.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view,adapter) {
        val titleView: TextView = view.findViewById<TextView>(R.id.timeTitle)
        val sizeView: TextView = view.findViewById<TextView>(R.id.sizeLabel)
        val checkView: ThreeStateLargeView = view.findViewById<ThreeStateLargeView>(R.id.threeStateView)
        val arrowView: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.arrowImageView)
        val bottomLineView: View = view.findViewById<View>(R.id.bottomLine)

        /**
         * Widens toggleExpansion to public so the row's click listener in bindViewHolder can call
         * it.
         */
        public override fun toggleExpansion() = super.toggleExpansion()
    }
}
