/*
 * Top-level expandable row of the junk list for one app or junk group. It holds CategoryItem
 * children and may also hold its own storage and junk entries. Whether it holds those entries
 * decides where size and check state come from: with them, from its own checkState and sums;
 * without them, from its categories. A category's checkbox change reaches it through the listener
 * link set in addCategory, and onChanged passes the change on to this item's own listener. A
 * checkbox click flips the check state, and a click on the row toggles expansion.
 */
package com.oh.app.cleanmastermodules.junkclean.item

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.ChangeListener
import common.app.module.core.ExpandableItem
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import common.app.module.core.Releasable
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import com.oh.clean.data.AppJunkInfo
import com.oh.clean.data.AppStorageInfo
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.ExpandableViewHolder

class AppInfoItem(val packageName: String, val label: String, val type: Int) : FlexibleItem<RecyclerView.ViewHolder>(), ExpandableItem<RecyclerView.ViewHolder, CategoryItem>, ChangeListener, Releasable {

    private var expanded: Boolean = false
    val categories = mutableListOf<CategoryItem>()
    var storageInfo: AppStorageInfo? = null
    var junkInfos = ArrayList<AppJunkInfo>()
    var listener: ChangeListener? = null
    /**
     * Checked is 0 and unchecked is 1, as setChecked writes them. This field is only used when
     * storageInfo or junkInfos are present.
     */
    private var checkState = 1

    override fun isExpanded(): Boolean {
        return expanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    fun addCategory(categoryItem: CategoryItem) {
        categories.add(categoryItem)
        // Registering this item as the listener lets a category's checkbox click bubble up through
        // onChanged.
        categoryItem.listener = this
    }

    fun getCheckState(): Int {
        // Without own storage or junk info, the state follows the categories
        return if (storageInfo != null || junkInfos.isNotEmpty()) {
            checkState
        } else {
            // For example, three categories with states 0, 1 and 0 give two zero states, which is
            // neither none nor all, so the result is 2 (mixed). With no categories at all, the
            // result is 1.
            val zeroStates = categories.count { it.checkState == 0 }
            when {
                zeroStates == 0 -> 1
                zeroStates == categories.size -> 0
                else -> 2
            }
        }
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ViewHolder
        holder.titleView.text = if (label.isNotEmpty()) label else packageName
        // Only types 0 to 3 set an icon; any other value leaves whatever image the recycled view
        // already had.
        when (type) {
            0 -> {
                holder.iconView.setImageResource(R.drawable.svg_junk_clean_system_junk_item)
            }
            1 -> {
                holder.iconView.setImageResource(R.drawable.svg_junk_clean_app_junk_item)
            }
            2 -> {
                holder.iconView.setImageResource(R.drawable.svg_junk_clean_uninstall_junk_item)
            }
            3 -> {
                holder.iconView.setImageResource(R.drawable.svg_junk_clean_ad_junk_item)
            }
        }
        holder.sizeView.text = FileSizeFormatter.format(getTotalSize(), true)
        holder.checkboxView.state = getCheckState()

        // Listeners are attached again on every bind so that they refer to this item, since
        // holders are reused across items.
        holder.checkboxContainer.setOnClickListener { onCheckboxClick(this, holder, it) }
        holder.itemView.setOnClickListener { onItemClick(holder, it) }
    }

    /**
     * The item's own entries take priority over its categories. Storage of 100 with junks of 20
     * and 30 gives 150. Categories are only summed when storageInfo is absent and junkInfos is
     * empty.
     */
    fun getTotalSize(): Long {
        val junkSize = junkInfos.sumOf { it.size }
        val info = storageInfo
        if (info != null) {
            return info.size + junkSize
        }
        if (junkInfos.isNotEmpty()) {
            return junkSize
        }
        return categories.sumOf { it.getTotalSize() }
    }

    fun setChecked(checked: Boolean) {
        // Uses the same condition as getCheckState, so the state is written where getCheckState
        // will read it.
        if (storageInfo == null && junkInfos.isEmpty()) {
            categories.forEach {
                it.checkState = if (checked) {
                    0
                } else {
                    1
                }
            }
        } else {
            checkState = if (checked) {
                0
            } else {
                1
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.junk_clean_app_item
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {

        lateinit var iconView: AppCompatImageView

        lateinit var titleView: TextView

        lateinit var sizeView: TextView

        lateinit var checkboxView: ThreeStateView

        lateinit var checkboxContainer: ViewGroup

        init {
            iconView = view.findViewById(R.id.icon_image_view)
            titleView = view.findViewById(R.id.title_label)
            val subtitleView: TextView = view.findViewById(R.id.subtitle_label)
            sizeView = view.findViewById(R.id.size_label)
            checkboxView = view.findViewById(R.id.three_state_view)
            checkboxContainer = view.findViewById(R.id.checkbox_container)

        }

        public override fun toggleExpansion() = ExpandableItem.toggle(mAdapter, flexibleAdapterPosition)
    }

    companion object {

        /**
         * Sorts larger categories first: sizes 10 and 50 give 50.compareTo(10), a positive result,
         * so the category of size 10 comes after.
         */
        fun compareBySize(o1: CategoryItem, o2: CategoryItem): Int {
            return o2.getTotalSize().compareTo(o1.getTotalSize())
        }

        private fun onCheckboxClick(item: AppInfoItem, holder: ViewHolder, view: View) {
            // Any state other than 0, including mixed 2, becomes checked; 0 becomes unchecked. The
            // checkbox view is not set here, so the new state appears on the next bind.
            item.setChecked(holder.checkboxView.getState() != 0)
            item.listener?.onChanged()
        }

        private fun onItemClick(holder: ViewHolder, view: View) {
            holder.toggleExpansion()
        }
    }

    override fun onChanged() {
        listener?.onChanged()
    }

    override fun getSubItems(): MutableList<CategoryItem> {
        return categories
    }

    override fun equals(other: Any?): Boolean {
        // Identity equality keeps two items with the same package and label distinct in the
        // adapter.
        return this@AppInfoItem === other
    }

    override fun release() {
    }
}
