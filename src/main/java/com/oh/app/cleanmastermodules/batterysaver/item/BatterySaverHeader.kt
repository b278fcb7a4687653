/*
 * Defines the expandable group row of the battery saver list: it owns a list of BatterySaverItem
 * children and shows a title, an expand arrow and a three-state checkbox that sums up how many
 * children are checked. Clicking the checkbox area checks or unchecks every child and then fires
 * onSelectionChanged. Clicking the row toggles expansion and redraws the arrow and the bottom
 * line. getSelectedPackages turns the checked children into package names.
 */
package com.oh.app.cleanmastermodules.batterysaver.item

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView


import com.oh.app.R
import com.oh.app.view.ThreeStateView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.ExpandableViewHolder

class BatterySaverHeader (
        private val context: Context,
        private val title: String,
        private val onSelectionChanged: () -> Unit
) : ExpandableItem() {

    /**
     * Changed only through setExpanded; bind and toggleExpanded both read it to choose the arrow
     * and the bottom line.
     */
    internal var expanded = false
    val items: MutableList<BatterySaverItem> = mutableListOf()

    /**
     * Set by the owner; the line is shown only while this is true and the group is collapsed.
     */
    var showBottomLine = false

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + expanded.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + onSelectionChanged.hashCode()
        return result
    }

    /**
     * Equality is identity, so two headers with the same title are still different rows.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }


    override fun isExpanded(): Boolean = expanded
    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun getLayoutRes(): Int = R.layout.item_battery_saver_header

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ExpandableViewHolder =
            ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: ExpandableViewHolder, position: Int, payloads: MutableList<Any?>) {
        (holder as ViewHolder).apply {
            titleView.text = title
            if (expanded) {
                arrowView.setImageResource(R.drawable.svg_arrow_up)
            } else {
                arrowView.setImageResource(R.drawable.svg_arrow_down)
            }

            // Example: 3 children with 1 checked gives state 2, 3 of 3 gives 0, and 0 of 3 gives
            // 1. An empty group matches the first branch, so it shows as none checked rather than
            // all checked.
            val checkedCount = items.filter { it.checked }.size
            // 0: all checked, 1: none checked, 2: partially checked
            threeStateView.state =
                    when (checkedCount) {
                        0 -> 1
                        items.size -> 0
                        else -> 2
                    }
            // Listeners are attached again on every bind so they refer to this holder and this
            // header.
            checkboxContainer.setOnClickListener { view ->
                toggleAllItems(this, this@BatterySaverHeader, view)
            }

            itemView.setOnClickListener { view ->
                toggleExpanded(this, this@BatterySaverHeader, view)
            }
            bottomLine.visibility = if (showBottomLine && !expanded) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Returns a new list in child order holding only the package names of checked children; it is
     * empty when nothing is checked.
     */
    fun getSelectedPackages(): ArrayList<String> =
            ArrayList(items.filter { it.checked }.map { it.packageName })

    override fun getSubItems(): List<BatterySaverItem> = items

    override fun getExpansionLevel() = 0

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {

        val titleView: TextView = view.findViewById(R.id.type_title)
        val arrowView: AppCompatImageView = view.findViewById(R.id.arrow_image_view)
        val checkboxContainer: FrameLayout = view.findViewById(R.id.checkbox_container)
        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val bottomLine: View = view.findViewById(R.id.bottom_line)

        /**
         * Made public so the companion's toggleExpanded can call it.
         */
        public override fun toggleExpansion() = super.toggleExpansion()

    }

    companion object {
        private fun toggleAllItems(viewHolder: ViewHolder, header: BatterySaverHeader, view: View) {
            // Reads the state last drawn: only a fully checked group (state 0) is cleared, while a
            // partial or empty selection checks every child. No view is redrawn here, so the
            // callback is the only notice of the change.
            val check = viewHolder.threeStateView.state != 0
            header.items.forEach { item ->
                item.checked = check
            }
            header.onSelectionChanged()
        }

        private fun toggleExpanded(viewHolder: ViewHolder, header: BatterySaverHeader, view: View) {
            viewHolder.toggleExpansion()
            // The flag is read after toggleExpansion returns, so the arrow and line follow
            // whatever expansion state that call left.
            if (header.expanded) {
                viewHolder.arrowView.setImageResource(R.drawable.svg_arrow_up)
            } else {
                viewHolder.arrowView.setImageResource(R.drawable.svg_arrow_down)
            }

            if (header.showBottomLine && !header.expanded) {
                viewHolder.bottomLine.visibility = View.VISIBLE
            } else {
                viewHolder.bottomLine.visibility = View.INVISIBLE
            }
        }
    }
}
