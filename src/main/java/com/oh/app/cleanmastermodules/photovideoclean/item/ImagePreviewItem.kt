/*
 * Displays one PhotoBase as a square grid cell with a size label, a thumbnail and a checkbox.
 * createViewHolder sizes each cell to a third of the screen width, and bindViewHolder fills the
 * views and wires the clicks. A photo tap goes to itemClickListener. A checkbox tap copies the box
 * state into checked, rebinds the adapter and then calls onCheckedStateRequested.
 */
package com.oh.app.cleanmastermodules.photovideoclean.item

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.BaseItem
import c.a.m.c.BitmapUtils
import c.a.m.c.Callback
import c.a.m.c.FileSizeFormatter
import c.a.m.c.PhotoBase
import com.bumptech.glide.Glide
import com.oh.app.R
import com.oh.app.view.CheckBoxLargeView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class ImagePreviewItem<T : PhotoBase>(val photo: T,
                                      val onCheckedStateRequested: Function0<Unit>,
                                      itemClickListener: Callback<PhotoBase, Unit>)
    : BaseItem<T>(photo) {

    val itemClickListener: Callback<PhotoBase, Unit> = itemClickListener

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_image_preview
    }

    override fun createViewHolder(parent: View, adapter: FlexibleAdapter<*>?): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val viewHolder = ViewHolder(parent, adapter)
        // -1 marks the width as not yet known. It is read from the system display metrics once,
        // and later holders reuse it.
        if (BitmapUtils.screenWidth == -1) {
            BitmapUtils.screenWidth = Resources.getSystem().displayMetrics.widthPixels
        }
        // Three equal columns: a 1080-pixel screen gives 360 by 360 cells, and the division
        // truncates any remainder.
        val side = (BitmapUtils.screenWidth / 3f).toInt()
        viewHolder.itemView.layoutParams = ViewGroup.LayoutParams(side, side)
        return viewHolder
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?,
                                passedHolder: RecyclerView.ViewHolder,
                                position: Int,
                                payloads: MutableList<Any?>) {
        // The cast assumes the holder came from this item's createViewHolder.
        val holder = passedHolder as ViewHolder

        holder.sizeLabel.text = FileSizeFormatter.format(photo.getSize(), true)
        Glide.with(holder.imageView)
                .load(photo.getPath())
                .centerCrop()
                .into(holder.imageView)
        holder.itemView.setOnClickListener(fun(it: View) {
            onItemClicked(this, it)
        })
        // The checkbox is set from the item's checked value on every bind, because a recycled
        // holder still shows another item's state.
        holder.checkBox.isChecked = this.checked
        holder.checkBox.setOnClickListener {
            onCheckboxClicked(this, holder, adapter, it)
        }
    }

    class ViewHolder(passedView: View, adapter: FlexibleAdapter<*>?)
        : FlexibleViewHolder(passedView, adapter, false) {
        val imageView = passedView.findViewById<AppCompatImageView>(R.id.imageView)!!
        val sizeLabel = passedView.findViewById<TextView>(R.id.sizeLabel)!!
        val checkBox: CheckBoxLargeView = passedView.findViewById(R.id.checkbox)!!
    }

    companion object {
        private fun onItemClicked(imagePreviewItem: ImagePreviewItem<*>, v: View) {
            imagePreviewItem.itemClickListener.invoke(imagePreviewItem.photo)
        }

        private fun onCheckboxClicked(imagePreviewItem: ImagePreviewItem<*>,
                                      holder: ViewHolder,
                                      adapter: FlexibleAdapter<*>?,
                                      view: View) {
            // Order matters here. checked is updated before notifyDataSetChanged rebinds rows from
            // item state, and the callback runs last so it sees the new value. If adapter is null,
            // only the callback runs.
            imagePreviewItem.checked = holder.checkBox.isChecked
            adapter?.notifyDataSetChanged()
            imagePreviewItem.onCheckedStateRequested.invoke()
        }
    }
}
