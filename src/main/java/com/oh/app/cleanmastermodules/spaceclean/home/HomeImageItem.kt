/*
 * Builds a list row for one category of image files. The row holds the FileTypeInfo entries
 * gathered during a scan, kept largest first, together with their summed size. On bind it shows
 * the icon, title, formatted total and description. While scanning is true it shows a progress
 * bar; otherwise it chains Glide loads to fill up to four preview views. Each load result posts
 * the next step to a Handler: a failure retries the same view with the next file, and a success
 * moves on to the next view and the next file. Tapping the row opens SpaceDetailActivity for the
 * first file's type.
 */
package com.oh.app.cleanmastermodules.spaceclean.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.oh.app.R
import com.oh.app.cleanmastermodules.spaceclean.SpaceDetailActivity
import com.oh.clean.data.FileTypeInfo

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class HomeImageItem(private val context: Context, private val title: String,
                    private @DrawableRes val drawableId: Int, private val description: String) : FlexibleItem() {

    companion object {
        
        /**
         * Returns without navigating when no files were added, because the detail screen's type is
         * read from the first entry.
         */
        private fun openDetail(item: HomeImageItem, view: View) {
            if (item.fileInfos.isEmpty()) {
                return
            }
            val intent = Intent(item.context, SpaceDetailActivity::class.java)
            intent.putExtra(StringDecoder.decode(""), item.fileInfos[0].fileType)
            // CLEAR_TOP with SINGLE_TOP brings an existing detail screen forward instead of
            // stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context. An Activity context stays in its current task.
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
        result = 31 * result + handler.hashCode()
        return result
    }

    override fun onCreateViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    var totalSize: Long = 0
    val fileInfos = mutableListOf<FileTypeInfo>()

    /**
     * A file whose path matches one already held is ignored, so repeated scan results are not
     * counted twice in totalSize.
     */
    fun addFileInfo(fileInfo: FileTypeInfo) {
        for (localFileInfo in fileInfos) {
            if (TextUtils.equals(localFileInfo.path, fileInfo.path)) {
                return
            }
        }

        val localFileInfoCount = fileInfos.size
        var insert = false
        // Inserts before the first strictly smaller entry, which keeps the list in descending size
        // order. Example: [500, 200] plus 300 gives [500, 300, 200]; plus another 200 gives [500,
        // 200, 200].
        for (i in 0 until localFileInfoCount) {
            if (fileInfo.size > fileInfos[i].size) {
                fileInfos.add(i, fileInfo)
                insert = true
                break
            }
        }
        // The list is empty or the new file is the smallest so far, so it goes at the end.
        if (!insert) {
            fileInfos.add(fileInfo)
        }
        totalSize += fileInfo.size
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * item. Later preview steps run there rather than inside Glide's callback.
     */
    private val handler = Handler()

    /**
     * Recursive preview chain: index is the file to try and preview is the view to fill. The chain
     * stops when previews are disabled, when no view is left after the fourth, or when the files
     * run out.
     */
    private fun loadPreview(index: Int, preview: AppCompatImageView?, viewHolder: ViewHolder) {
        if (previewsDisabled) {
            return
        }

        if (preview == null) {
            return
        }

        if (index >= fileInfos.size) {
            return
        }

        // The listener returns false in both callbacks, so Glide still applies the image or its
        // error handling to the view itself.
        val request = Glide.with(context).load(fileInfos[index].path)
        val listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                // Try the next file on the same preview view
                handler.post {
                    loadPreview(index + 1, preview, viewHolder)
                }
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // Fill the next preview view with the next file
                handler.post {
                    // Moves through previewView1 to previewView4 by identity; after the fourth,
                    // null ends the chain. Example: if files 0 to 2 fail, file 3 fills view 1 and
                    // file 4 is tried in view 2.
                    val nextPreview: AppCompatImageView?
                    if (preview === viewHolder.previewView1) {
                        nextPreview = viewHolder.previewView2
                    } else if (preview === viewHolder.previewView2) {
                        nextPreview = viewHolder.previewView3
                    } else if (preview === viewHolder.previewView3) {
                        nextPreview = viewHolder.previewView4
                    } else {
                        nextPreview = null
                    }

                    loadPreview(index + 1, nextPreview, viewHolder)
                }
                return false
            }

        }
        // Replace any earlier listeners with this one
        request.listener(listener)
                .centerCrop()
                .into(preview)
    }

    override fun onBindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any?>) {
        holder as ViewHolder
        holder.iconView.setImageResource(drawableId)
        holder.titleView.text = title
        holder.sizeView.text = FileSizeFormatter.format(totalSize, true)

        // A zero total uses the faded color and any positive total uses the highlight color.
        if (totalSize == 0L) {
            holder.sizeView.setTextColor(ContextCompat.getColor(context,
                R.color.black_36_transparent))
        } else {
            holder.sizeView.setTextColor(ContextCompat.getColor(context,
                R.color.space_size_label_positive))
        }
        holder.descView.text = description
        // The click listener is set again on every bind, so a recycled row opens this item.
        holder.itemView.setOnClickListener {
            openDetail(this, it)
        }

        // INVISIBLE keeps the preview area's space in the layout while the progress bar is shown.
        if (scanning) {
            holder.previewContainer.visibility = View.INVISIBLE
            holder.progressBar.visibility = View.VISIBLE
            holder.descView.visibility = View.GONE
        } else {
            holder.previewContainer.visibility = View.VISIBLE
            holder.progressBar.visibility = View.GONE
            // The description is made visible only when nothing was found; in every other case its
            // visibility is left as it was.
            if (totalSize == 0L) {
                holder.descView.visibility = View.VISIBLE
            }
            // Starts the preview chain with the first file in the first view.
            loadPreview(0, holder.previewView1, holder)
        }
    }

    /**
     * Identity equality: two items with the same title and files are still separate rows to the
     * adapter.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutId(): Int {
        return R.layout.space_clean_home_image_item
    }

    /**
     * Looks up the child views once from the layout returned by getLayoutId.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        val iconView: AppCompatImageView = itemView.findViewById(R.id.icon_image_view)
        val titleView: TextView = itemView.findViewById(R.id.title_label)
        val sizeView: TextView = itemView.findViewById(R.id.size_label)
        val descView: TextView = itemView.findViewById(R.id.desc_label)
        val previewView1: AppCompatImageView = itemView.findViewById(R.id.preview_image_view_1)
        val previewView2: AppCompatImageView = itemView.findViewById(R.id.preview_image_view_2)
        val previewView3: AppCompatImageView = itemView.findViewById(R.id.preview_image_view_3)
        val previewView4: AppCompatImageView = itemView.findViewById(R.id.preview_image_view_4)
        val previewContainer: View = itemView.findViewById(R.id.preview_image_container)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    }

    /**
     * Read only during bind, so the row must be rebound after this changes.
     */
    var scanning: Boolean = false
    /**
     * When true, loadPreview returns at once and the preview views keep whatever they showed
     * before.
     */
    var previewsDisabled = false
}
