/*
 * Group header row for an expandable junk-clean list that owns a list of AppInfoItem children and
 * shows their icon, title, total size, a combined check state and a scan state. Children join
 * through addItem, which makes this header their listener, so a change in a child reaches refresh.
 * refresh then notifies the parent and the DataChangeListener. onBindViewHolder redraws the whole
 * row from items, expanded and state on every bind. Tapping the checkbox sets every child at once,
 * and tapping the row toggles expansion through the adapter.
 */
package com.oh.app.cleanmastermodules.junkclean.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import common.app.module.core.ArrayUtils
import common.app.module.core.ExpandableItem
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import common.app.module.core.SubItemsParent
import core.app.module.common.DataChangeListener

import com.oh.app.R
import com.oh.app.view.LoadingView
import com.oh.app.view.ThreeStateView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.ExpandableViewHolder

class GroupHead(context: Context, val title: String, val iconId: Int) : FlexibleItem<GroupHead.ViewHolder>(), ExpandableItem<GroupHead.ViewHolder, AppInfoItem>, SubItemsParent {
    /**
     * Read and written through isExpanded and setExpanded, and read by the bind code and click
     * code to choose the arrow and the divider.
     */
    private var expanded: Boolean = false
    /** 0:show; 1:loading; 2:finish */
    var state = 0
    /**
     * Upstream node that refresh forwards to, and null when this header has no parent.
     */
    var parent: SubItemsParent? = null
    var junkCleanActivity: DataChangeListener? = null
    /**
     * Exposed directly by getSubItems, so the adapter expands exactly these children; add through
     * addItem so each child gets its listener.
     */
    val items = mutableListOf<AppInfoItem>()
    var showDivider = true

    override fun isExpanded(): Boolean = expanded

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun getLayoutRes(): Int = R.layout.junk_clean_type_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder =
        ViewHolder(view, adapter)

    public fun addItem(item: AppInfoItem) {
        items.add(item)
        // Lets a child's own check changes bubble up through refresh.
        item.listener = this
    }

    /**
     * Sums only the size that is checked, using 0 as the checked state. For example, a child with
     * junk sizes 10 and 20 plus a storageInfo of 5 counts 35 when checked and 0 otherwise; a child
     * with no storageInfo and no junkInfos instead sums its checked categories.
     */
    public fun getTotalSize(): Long {
        return items.sumOf { item ->
            var size = item.junkInfos.sumOf { it.size }
            if (item.storageInfo != null) {
                if (item.getCheckState() == 0) {
                    size += item.storageInfo!!.size
                } else {
                    size = 0
                }
            } else if (item.junkInfos.isNotEmpty()) {
                if (item.getCheckState() != 0) {
                    size = 0
                }
            } else {
                size = item.categories.sumOf { if (it.checkState == 0) it.getTotalSize() else 0L }
            }
            size
        }
    }

    override fun onBindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: List<*>) {
        holder.iconImageView.setImageResource(iconId)
        holder.titleLabel.text = title
        // The label shows each child's own getTotalSize, not the checked-only total computed
        // above.
        holder.sizeLabel.text = FileSizeFormatter.format(items.sumOf { it.getTotalSize() }, true)
        var checkedItems = 0
        items.forEach { item ->
            if (item.getCheckState() == 0) {
                checkedItems++
            }
        }
        // Maps the checked count to the view state: none checked gives 1, all checked gives 0, and
        // a mix (say 2 of 3) gives 2. An empty group matches 0 first and so shows 1.
        holder.threeStateView.setState(when (checkedItems) {
            0 -> 1;
            items.size -> 0;
            else -> 2
        })
        holder.checkboxContainer.setOnClickListener {
            // If not every child is checked, this checks all of them; if all are already checked,
            // it unchecks them all.
            val selected = holder.threeStateView.getState() != 0
            items.forEach { item ->
                item.setChecked(selected)
            }
            refresh()
        }
        if (expanded) {
            holder.arrowImageView.setImageResource(R.drawable.svg_arrow_up)
        } else {
            holder.arrowImageView.setImageResource(R.drawable.svg_arrow_down)
        }
        holder.itemView.setOnClickListener {
            // Arrow and divider read expanded after the toggle, so they match the new state only
            // once the toggle has called setExpanded.
            holder.toggleExpansion()
            if (expanded) {
                holder.arrowImageView.setImageResource(R.drawable.svg_arrow_up)
            } else {
                holder.arrowImageView.setImageResource(R.drawable.svg_arrow_down)
            }
            // The divider shows only on a collapsed header; INVISIBLE keeps its space so the row
            // height does not jump.
            if (showDivider && !expanded) {
                holder.bottomLine.visibility = View.VISIBLE
            } else {
                holder.bottomLine.visibility = View.INVISIBLE
            }
        }
        if (showDivider && !expanded) {
            holder.bottomLine.visibility = View.VISIBLE
        } else {
            holder.bottomLine.visibility = View.INVISIBLE
        }
        // A state value other than 0, 1 or 2 leaves all these visibilities as a recycled view had
        // them.
        when (state) {
            0 -> {
                holder.arrowImageView.visibility = View.VISIBLE
                holder.sizeLabel.visibility = View.VISIBLE
                holder.checkboxContainer.visibility = View.VISIBLE
                holder.scanLoadingView.visibility = View.GONE
                holder.scanFinishedImageView.visibility = View.GONE
            }
            1 -> {
                holder.arrowImageView.visibility = View.GONE
                holder.sizeLabel.visibility = View.GONE
                holder.checkboxContainer.visibility = View.GONE
                holder.scanLoadingView.visibility = View.VISIBLE
                holder.scanFinishedImageView.visibility = View.GONE
            }
            2 -> {
                holder.arrowImageView.visibility = View.GONE
                holder.sizeLabel.visibility = View.GONE
                holder.checkboxContainer.visibility = View.GONE
                holder.scanLoadingView.visibility = View.GONE
                holder.scanFinishedImageView.visibility = View.VISIBLE
            }
        }
    }

    public fun sortItems() { //将所有子类目按垃圾量排序
        // Sorts children in descending size order, e.g. sizes 5, 40, 12 become 40, 12, 5, then
        // orders each child's categories the same way.
        ArrayUtils.sort(items) { item1, item2 -> item2.getTotalSize().compareTo(item1.getTotalSize()) }
        items.forEach {
            ArrayUtils.sort(it.categories) { item1, item2 -> item2.getTotalSize().compareTo(item1.getTotalSize()) }
        }
    }

    override fun refresh() {
        parent?.refresh()
        junkCleanActivity?.onDataChanged()
    }

    override fun getSubItems(): MutableList<AppInfoItem> = items

    /**
     * Identity equality, so two headers with the same title and icon stay distinct items in the
     * adapter.
     */
    override fun equals(other: Any?): Boolean = this === other

    override fun getExpansionLevel(): Int = 0

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {
        val iconImageView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val arrowImageView: AppCompatImageView = view.findViewById(R.id.arrow_image_view)
        val sizeLabel: TextView = view.findViewById(R.id.size_label)
        val scanLoadingView: LoadingView = view.findViewById(R.id.junk_scan_loading_view)
        val scanFinishedImageView: AppCompatImageView = view.findViewById(R.id.junk_scan_finished_image_view)
        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)
        val bottomLine: View = view.findViewById(R.id.bottom_line)

        public override fun toggleExpansion() = ExpandableItem.toggle(mAdapter, flexibleAdapterPosition)
    }
}
