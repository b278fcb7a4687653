/*
 * Shows one photo of a duplicate group as a thumbnail with a selection mark and an optional
 * best-photo badge. Its selected and bestFlagVisible flags drive bindViewHolder. Tapping the mark
 * flips selected, updates DuplicatePhotoCache.selectedPhotos to match, and reports the new totals
 * to the cache's listener. Tapping the photo reports its position in
 * DuplicatePhotoCache.allPhotos.
 */
package com.oh.app.cleanmastermodules.photovideoclean.item

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.DuplicatePhotoCache
import c.a.m.c.FlexibleItem
import c.a.m.c.PhotoItem
import com.bumptech.glide.Glide
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class ImageItem(val context: Context, val imageInfo: PhotoItem) : FlexibleItem<ImageItem.ViewHolder>() {

    override fun hashCode(): Int {
        return ImageItem::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_photo_video_clean_similar_subitem
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        Glide.with(context)
                .load(imageInfo.path)
                .centerCrop()
                .into(holder.imageView)
        // Both indicators are set from the item's flags rather than from the view, so a recycled
        // holder shows this item's state.
        holder.selectedStateView.setImageResource(if (selected) R.drawable.svg_selected_state else R.drawable.svg_unselected_state)
        holder.bestFlagView.visibility = if (bestFlagVisible) View.VISIBLE else View.GONE

        // set actions
        holder.selectedStateView.setOnClickListener { v ->
            toggleSelection(this, holder, v)
        }

        holder.itemView.setOnClickListener { v ->
            onItemClicked(this, v)
        }
    }

    class ViewHolder internal constructor(v: View, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(v, adapter, false) {
        val imageView = v.findViewById<AppCompatImageView>(R.id.image_view)!!
        val selectedStateView = v.findViewById<AppCompatImageView>(R.id.item_selected_state)!!
        val bestFlagView = v.findViewById<AppCompatImageView>(R.id.item_bast_flag)!!
    }

    /**
     * New items start selected. toggleSelection assumes the cache set matches this flag, so a
     * first tap removes the photo from DuplicatePhotoCache.selectedPhotos.
     */
    var selected = true    // whether this photo is selected
    var bestFlagVisible = true    // whether the best flag icon is shown
    /**
     * isSelected and isBestFlagVisible delegate to the same backing properties. The JvmName
     * annotations give their setters distinct JVM names, because a property named isSelected would
     * otherwise get the same setter name, setSelected, as selected.
     */
    @set:JvmName("markSelected") var isSelected by this::selected
    @set:JvmName("markBestFlagVisible") var isBestFlagVisible by this::bestFlagVisible

    companion object {

        private fun toggleSelection(imageItem: ImageItem, holder: ViewHolder, v: View) {
            // Each branch updates the flag, then the cache set, then notifies the listener, so the
            // reported size and count already include this change. The icon is set directly
            // instead of rebinding the row.
            if (imageItem.selected) {    // if it is already selected, then unselect it
                imageItem.selected = false
                DuplicatePhotoCache.selectedPhotos.remove(imageItem.imageInfo)
                DuplicatePhotoCache.selectionListener?.onSelectionChanged(DuplicatePhotoCache.selectedSize(), DuplicatePhotoCache.selectedPhotos.size)
                holder.selectedStateView.setImageResource(R.drawable.svg_unselected_state)
            } else {
                imageItem.selected = true
                DuplicatePhotoCache.selectedPhotos.add(imageItem.imageInfo)
                DuplicatePhotoCache.selectionListener?.onSelectionChanged(DuplicatePhotoCache.selectedSize(), DuplicatePhotoCache.selectedPhotos.size)
                holder.selectedStateView.setImageResource(R.drawable.svg_selected_state)
            }
        }

        private fun onItemClicked(imageItem: ImageItem, v: View) {
            val imageInfo = imageItem.imageInfo
            // The listener gets an index in allPhotos rather than the adapter position, so the
            // clicked photo is located across all groups.
            DuplicatePhotoCache.selectionListener?.onPhotoClicked(DuplicatePhotoCache.allPhotos.indexOf(imageInfo))
        }
    }
}
