/*
 * Shows one app in the CPU detail list, with its label and icon looked up from OptPackageManager
 * by package name each time the row is bound. The check image shows whether the package is in
 * CpuDetailSelection.selectedPackageNames. Tapping the row goes through toggleItemSelection, which
 * flips that membership with setItemSelected, swaps the image at once and refreshes the adapter so
 * the category header can recount. The last row in the adapter hides its divider.
 */
package com.oh.app.cleanmastermodules.cpucooler.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import core.app.main.common.CpuDetailSelection
import core.app.main.common.FlexibleItem
import core.app.main.common.InstalledAppInfo

import com.oh.app.R
import com.oh.app.packagemanager.OptPackageManager

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class CpuScanResultItem(val packageName: String, val appInfo: InstalledAppInfo)
    : FlexibleItem<CpuScanResultItem.ViewHolder>() {

    override fun getLayoutRes(): Int {
        return R.layout.item_layout_cpu_detail
    }

    override fun createViewHolder(itemView: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        return ViewHolder(itemView, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>,
                                holder: ViewHolder, position: Int,
                                payloads: MutableList<Any>) {

        holder.labelView.text = OptPackageManager.getAppLabel(packageName)
        holder.iconView.setImageDrawable(OptPackageManager.getAppIcon(packageName))

        if (CpuDetailSelection.selectedPackageNames.contains(packageName)) {
            holder.checkStateView.setImageResource(R.drawable.svg_cpu_detail_item_checked_box)
        } else {
            holder.checkStateView.setImageResource(R.drawable.svg_cpu_detail_item_unchecked_box)
        }
        // The listener is set again on every bind, so a recycled view always toggles the item
        // currently bound to it.
        holder.itemView.setOnClickListener {
            toggleItemSelection(this, holder, adapter, it)
        }
        // With 4 items, only position 3 hides the divider; visibility is set in both branches
        // because a recycled view may still carry the other state.
        if (position == adapter.itemCount - 1) {
            holder.dividerView.visibility = View.GONE
        } else {
            holder.dividerView.visibility = View.VISIBLE
        }
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        // The hash is the package name's hash plus 527, which is 17 * 31.
        return packageName.hashCode() + 17 * 31
    }

    class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>?)
        : FlexibleViewHolder(itemView, adapter, false) {

        val iconView = itemView.findViewById<ImageView>(R.id.cpu_detail_item_icon)!!

        val labelView = itemView.findViewById<TextView>(R.id.cpu_detail_item_label)!!

        val checkStateView: AppCompatImageView = itemView.findViewById(R.id.cpu_detail_item_check_state_view)

        val dividerView: View = itemView.findViewById(R.id.line_view)
    }

    companion object {
        fun toggleItemSelection(data: CpuScanResultItem,
                                holder: ViewHolder, adapter: FlexibleAdapter<*>, view: View) {

            // The branch depends on the current membership of the shared set, so the tap inverts
            // whatever state the row was last drawn with.
            if (CpuDetailSelection.selectedPackageNames.contains(data.packageName)) {
                CpuDetailSelection.setItemSelected(data.packageName, false)
                // The image is swapped directly so the row changes at once, without waiting for
                // the rebind.
                holder.checkStateView.setImageResource(R.drawable.svg_cpu_detail_item_unchecked_box)
            } else {
                CpuDetailSelection.setItemSelected(data.packageName, true)
                holder.checkStateView.setImageResource(R.drawable.svg_cpu_detail_item_checked_box)
            }

            // Rebinds all rows, including the category header, so its three-state view reflects
            // the new selected count.
            adapter.notifyDataSetChanged()
        }
    }
}
