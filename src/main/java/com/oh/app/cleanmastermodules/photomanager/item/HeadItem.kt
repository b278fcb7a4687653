package com.oh.app.cleanmastermodules.photomanager.item

import android.content.Context
import android.view.View
import android.widget.TextView

import com.oh.app.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.ExpandableViewHolder

import unnamed.ImageItem

class HeadItem(context: Context, val title: String) : IExpandable<HeadItem.ViewHolder, ImageItem>, AbstractFlexibleItem<HeadItem.ViewHolder>(), IHeader<HeadItem.ViewHolder> {
    // Layout of the head item
    override fun getLayoutRes(): Int {

        return R.layout.photo_manager_head_item
    }

    // Creates the holder for the head item
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {

        return ViewHolder(view, adapter)
    }

    val images = arrayListOf<ImageItem>()

    fun addImage(item: ImageItem) {

        images.add(item)
    }

    // Shows the title in the holder
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {

        holder.titleLabel.text = title

    }

    // Images grouped under this head
    override fun getSubItems(): List<ImageItem> {
        return images
    }


    override fun setExpanded(expanded: Boolean) {

    }

    override fun isExpanded(): Boolean {
        return true
    }

    // Expansion level of the head item
    override fun getExpansionLevel(): Int {
        return 0
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter) {

        val titleLabel: TextView = view.findViewById(R.id.title_label)

    }

    override fun hashCode(): Int {
        // All head items share one hash code.
        return HeadItem::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Equal only to itself.
        return this === other;
    }
}
