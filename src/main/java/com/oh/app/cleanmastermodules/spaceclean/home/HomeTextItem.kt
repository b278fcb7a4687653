/*
 * Models a home-list row for a file category that shows no image previews. It collects
 * FileTypeInfo entries with unique paths in arrival order and keeps a running sum of their sizes.
 * On bind it shows the icon, title, total and description, and while scanning it swaps the preview
 * container for a progress bar. Tapping the row opens SpaceDetailActivity for the first file's
 * type. reset empties the list and the total so the item can be filled again by a later scan.
 */
package com.oh.app.cleanmastermodules.spaceclean.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import core.app.modules.common.FileSizeFormatter
import core.app.modules.common.StringDecoder

import com.oh.app.R
import com.oh.app.cleanmastermodules.spaceclean.SpaceDetailActivity
import com.oh.clean.data.FileTypeInfo

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class HomeTextItem(private val context: Context, private val title: String,
                   private @DrawableRes val drawableId: Int, private val description: String) : FlexibleItem() {

    companion object {
        /**
         * Returns without navigating when the list is empty, because the detail screen's type is
         * taken from the first entry.
         */
        private fun openDetail(item: HomeTextItem, view: View) {
            if (item.fileInfos.isEmpty()) {
                return
            }
            val intent = Intent(item.context, SpaceDetailActivity::class.java)
            intent.putExtra(StringDecoder.decode(""), item.fileInfos[0].fileType)
            // CLEAR_TOP with SINGLE_TOP reuses an existing detail screen already on the back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for Android to start the
            // activity.
            if (item.context is Activity) {
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            item.context.startActivity(intent)

        }
    }


    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + fileInfos.hashCode()
        return result
    }

    override fun onCreateViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    var totalSize: Long = 0
    val fileInfos = mutableListOf<FileTypeInfo>()

    /**
     * Entries with a duplicate path are skipped. Others are appended, so the list keeps arrival
     * order and is not sorted by size.
     */
    fun addFileInfo(fileInfo: FileTypeInfo) {
        for (localFileInfo in fileInfos) {
            if (TextUtils.equals(localFileInfo.path, fileInfo.path)) {
                return
            }
        }

        fileInfos.add(fileInfo)

        totalSize += fileInfo.size
    }

    override fun onBindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any?>) {
        holder as ViewHolder
        holder.iconView.setImageResource(drawableId)
        holder.titleView.text = title
        holder.sizeView.text = FileSizeFormatter.format(totalSize, true)
        holder.descView.text = description
        // A zero total is drawn in the faded color and any positive total in the highlight color.
        if (totalSize == 0L) {
            holder.sizeView.setTextColor(ContextCompat.getColor(context,
                R.color.black_36_transparent))
        } else {
            holder.sizeView.setTextColor(ContextCompat.getColor(context,
                R.color.space_size_label_positive))
        }
        // The listener is set on each bind, so a recycled row opens this item.
        holder.itemView.setOnClickListener {
            openDetail(this, it)
        }

        // Only the container and the progress bar are toggled here; the description's visibility
        // is never changed.
        if (scanning) {
            holder.previewContainer.visibility = View.INVISIBLE
            holder.progressBar.visibility = View.VISIBLE
        } else {
            holder.previewContainer.visibility = View.VISIBLE
            holder.progressBar.visibility = View.GONE
        }

    }

    var scanning: Boolean = false

    /**
     * Identity equality keeps each instance a distinct row for the adapter.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutId(): Int {
        return R.layout.space_clean_home_text_item
    }

    /**
     * Clears both fields together so that totalSize stays the sum of fileInfos. The row shows zero
     * only after it is rebound.
     */
    fun reset() {
        totalSize = 0
        fileInfos.clear()
    }

    /**
     * Finds the child views once in the text-item layout. It has no preview image views, unlike
     * the image row.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        val iconView: AppCompatImageView = itemView.findViewById(R.id.icon_image_view)
        val titleView: TextView = itemView.findViewById(R.id.title_label)
        val sizeView: TextView = itemView.findViewById(R.id.size_label)
        val descView: TextView = itemView.findViewById(R.id.desc_label)
        val previewContainer: View = itemView.findViewById(R.id.preview_image_container)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    }
}
