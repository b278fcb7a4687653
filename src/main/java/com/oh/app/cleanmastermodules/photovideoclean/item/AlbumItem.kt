/*
 * Renders one album row in a FlexibleAdapter list. bindViewHolder fills in the album name, the
 * photo count and a cover thumbnail. Tapping the row starts ImagePreviewActivity with the album's
 * name and folder path as extras. The ViewHolder looks up its three views once, and the companion
 * helper takes its context from the clicked row.
 */
package com.oh.app.cleanmastermodules.photovideoclean.item

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.FlexibleItem
import c.a.m.c.PhotoItem
import c.a.m.c.StringDecoder
import com.bumptech.glide.Glide
import com.oh.app.R
import com.oh.app.cleanmastermodules.photovideoclean.ImagePreviewActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class AlbumItem(val albumName: String, val folderPath: String,
                val imageInfoList: ArrayList<PhotoItem>) : FlexibleItem<AlbumItem.ViewHolder>() {

    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Identity equality keeps two albums with the same name and path distinct to the adapter.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_photo_video_clean_album
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>)
            : ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * Runs on every rebind. imageInfoList must hold at least one photo, because its first entry is
     * loaded as the cover.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        holder.albumNameLabel.text = albumName
        holder.pictureNumLabel.text = imageInfoList.size.toString()

        Glide.with(holder.imageView).load(imageInfoList[0].path).centerCrop().into(holder.imageView)

        // The listener is replaced on each bind, so a recycled row opens the album it currently
        // shows.
        holder.itemView.setOnClickListener { openImagePreview(holder, this) }
    }

    class ViewHolder internal constructor(v: View, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(v, adapter, true) {

        val albumNameLabel = v.findViewById<TextView>(R.id.album_name_label)!!
        val pictureNumLabel = v.findViewById<TextView>(R.id.picture_num_label)!!
        val imageView = v.findViewById<ImageView>(R.id.image_view)!!
    }

    companion object {
        /**
         * Both extras are keyed by decoded strings, and ImagePreviewActivity must read them with
         * the same keys.
         */
        private fun openImagePreview(holder: ViewHolder, item: AlbumItem) {
            val context = holder.itemView.context
            val intent = Intent(holder.itemView.context, ImagePreviewActivity::class.java)
            intent.putExtra(StringDecoder.decode(""), item.albumName)
            intent.putExtra(StringDecoder.decode(""), item.folderPath)
            context.startActivity(intent)
        }
    }
}
