/*
 * Shows the header row of the CPU detail list, whose three-state checkbox both mirrors and
 * controls the shared selection held in CpuDetailSelection. On bind, the state comes from
 * comparing the selected count with the size of allItems. A click either clears the selection or
 * selects every item, reports the new count through selectionCallback, and then refreshes the
 * whole adapter so that the app rows and this header redraw from the shared sets.
 */
package com.oh.app.cleanmastermodules.cpucooler.item

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import core.app.main.common.CpuDetailSelection
import core.app.main.common.FlexibleItem

import com.oh.app.R
import com.oh.app.view.ThreeStateView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class CpuDetailCategoryItem : FlexibleItem<CpuDetailCategoryItem.ViewHolder>() {

    override fun getLayoutRes(): Int {
        return R.layout.item_layout_cpu_detail_category
    }

    override fun createViewHolder(itemView: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        return ViewHolder(itemView, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>,
                                holder: ViewHolder, position: Int,
                                payloads: MutableList<Any>) {

        val selectedCount = CpuDetailSelection.selectedPackageNames.size
        // The zero branch is checked first, so an empty list, where both sizes are 0, shows state
        // 1; 5 of 5 selected shows state 0, and 3 of 5 shows state 2.
        when (selectedCount) {
            0 -> holder.stateView.setState(1)
            CpuDetailSelection.allItems.size -> holder.stateView.setState(0)
            else -> holder.stateView.setState(2)
        }

        holder.checkboxContainer.setOnClickListener { view ->
            val size = CpuDetailSelection.allItems.size

            val currentSelectedSize = CpuDetailSelection.selectedPackageNames.size

            // A full selection becomes empty, and any partial or empty selection becomes full; for
            // example, 3 of 5 selected becomes 5 of 5.
            if (currentSelectedSize == size) {
                CpuDetailSelection.selectedPackageNames.clear()
                CpuDetailSelection.selectionCallback?.invoke(
                        CpuDetailSelection.selectedPackageNames.size)
            } else {
                CpuDetailSelection.selectedPackageNames.clear()
                CpuDetailSelection.allItems.forEach {
                    CpuDetailSelection.selectedPackageNames.add(it.packageName)
                }

                CpuDetailSelection.selectionCallback?.invoke(
                        CpuDetailSelection.selectedPackageNames.size)
            }
            // Rebinds every row, so each app's check image and this header's state are read again
            // from the updated set.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Equality is by identity, so two separate header instances never compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        return System.identityHashCode(this) * 17
    }

    class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>?)
        : FlexibleViewHolder(itemView, adapter, false) {

        val stateView = itemView.findViewById<ThreeStateView>(R.id.three_state_view)!!

        val checkboxContainer = itemView.findViewById<FrameLayout>(R.id.checkbox_container)!!
    }

}
