/*
 * Shows one recycle bin image as a square grid cell with its formatted size and a check state, and
 * toggles that state when its checkbox area is tapped. createViewHolder sizes the cell to a third
 * of the screen width. bindViewHolder loads the file at the item's hide path with Glide and copies
 * checked onto the three-state view. The click handler flips checked based on that view, refreshes
 * the adapter, then calls the item's listener.
 */
package com.oh.app.cleanmastermodules.recyclebin.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import common.app.module.core.BaseItem
import common.app.module.core.FileSizeFormatter
import common.app.module.core.RecycleBinItemModel
import common.app.module.core.ScreenUtils
import com.bumptech.glide.Glide
import com.oh.app.view.ThreeStateView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class RecycleImageItem(val context: Context, val itemModel: RecycleBinItemModel, val clickListener: () -> Unit) : BaseItem<RecycleImageItem.ViewHolder>(itemModel) {

    companion object {
        fun onItemClick(item: RecycleImageItem, holder: ViewHolder, adapter: FlexibleAdapter<*>?, view: View){
            // State 0 is shown for a checked item, so a click toggles the selection
            item.checked = holder.threeStateView.getState() != 0
            // Rebinding every item makes the three-state view show the new checked value before
            // the listener runs.
            adapter?.notifyDataSetChanged()
            item.clickListener()
        }
    }

    override fun getItemLayoutId(): Int {
        return com.oh.app.R.layout.space_clean_detail_image_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder {
        // For example, a 1080 pixel wide screen gives 360 pixel cells, three per row.
        val itemSize = (ScreenUtils.screenWidth() / 3f).toInt()
        view.layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)

        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        holder.sizeLabel.text = FileSizeFormatter.format(itemModel.size, true)
        Glide.with(context).load(itemModel.info.hidePath).centerCrop().into(holder.imageView)
        // Unchecked maps to state 1 and checked to state 0. The click listener is reattached on
        // every bind, so it always works with the holder that is currently bound.
        holder.threeStateView.setState(if (!checked) 1 else 0)
        holder.checkboxContainer.setOnClickListener {
            onItemClick(this, holder, adapter, it)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Identity equality means two items built from the same model are still distinct entries
        // for the adapter.
        return this === other
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        val imageView: AppCompatImageView = itemView.findViewById(com.oh.app.R.id.image_view)
        val sizeLabel: TextView = itemView.findViewById(com.oh.app.R.id.size_label)
        val threeStateView: ThreeStateView = itemView.findViewById(com.oh.app.R.id.three_state_view)
        val checkboxContainer: ViewGroup = itemView.findViewById(com.oh.app.R.id.checkbox_container)
    }
}
