/*
 * A FlexibleAdapter list row that gathers scanned junk entries of one kind, keeps them ordered by
 * size with a running total, and shows title, size, icon, scan progress and up to four preview
 * thumbnails. A scanner feeds entries through addJunkInfo while scanning is true, and each bind
 * reads junkInfos, totalSize and scanning as they stand. Icon loading and Glide callbacks post
 * their follow-up work through one Handler, and release() sets a flag that this deferred work
 * checks before it touches views or starts new loads. Tapping the row copies the entries into
 * JunkCleaner.selectedJunkInfos and opens ImageDetailActivity.
 */
package com.oh.app.cleanmastermodules.specialclean.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.shared.AppIconLoader
import com.oh.app.shared.FileSizeFormatter
import com.oh.app.shared.FlexibleItem
import com.oh.app.shared.Releasable
import com.oh.app.shared.JunkCleaner
import com.oh.app.shared.StringHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.oh.app.cleanmastermodules.specialclean.imagedetail.ImageDetailActivity
import com.oh.clean.data.AppJunkInfo
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class ExternalItem(
        private val context: Context,
        private val groupType: Int,
        val title: String,
        private val toolbarTitle: String,
        private val specialAppName: String)
    : FlexibleItem<ExternalItem.ViewHolder>(), Releasable {

    /**
     * Sorted by size, largest first, with no two entries sharing a path; the first entry picks the
     * app icon and the first preview.
     */
    val junkInfos = mutableListOf<AppJunkInfo>()
    /**
     * Sum of the sizes of accepted entries only; ignored duplicates add nothing.
     */
    var totalSize = 0L
    /**
     * Starts true; while true the row shows a progress bar in place of the size label and arrow.
     */
    var scanning = true
    /**
     * Cached app icon for groups 6 and 7, filled once by the background loader and reused on later
     * binds.
     */
    private var icon: Drawable? = null
    private var released = false
    /**
     * Handler() binds to the looper of the thread that constructs the item, so every posted icon
     * and preview step runs there.
     */
    private val handler = Handler()

    /**
     * A path already present (TextUtils.equals) is ignored. Otherwise the entry goes before the
     * first strictly smaller one, so sizes [50, 20] plus 30 give [50, 30, 20], while another 20
     * lands after the existing 20.
     */
    fun addJunkInfo(junkInfo: AppJunkInfo) {
        for (oldInfo in junkInfos) {
            if (TextUtils.equals(oldInfo.path, junkInfo.path)) {
                return
            }
        }
        var inserted = false
        for ((index, oldInfo) in junkInfos.withIndex()) {
            if (junkInfo.size > oldInfo.size) {
                junkInfos.add(index, junkInfo)
                inserted = true
                break
            }
        }
        // Reached on an empty list or when no existing entry is smaller.
        if (!inserted) {
            junkInfos.add(junkInfo)
        }
        totalSize += junkInfo.size
    }

    /**
     * Writes the cached icon into the holder captured at bind time, unless the item has been
     * released.
     */
    private fun applyIcon(holder: ViewHolder) {
        if (!released) {
            holder.iconView.setImageDrawable(icon)
        }
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.titleView.text = title

        // Size text and its color
        holder.sizeView.text = FileSizeFormatter.format(totalSize, true)
        // A zero total is drawn in the faded colour, any other total in green.
        if (totalSize == 0L) {
            holder.sizeView.setTextColor(ContextCompat.getColor(context, R.color.black_36_transparent))
        } else {
            holder.sizeView.setTextColor(ContextCompat.getColor(context, R.color.primary_green))
        }
        // Icon
        when (groupType) {
            1 ->
                holder.iconView.setImageResource(R.drawable.svg_special_clean_video)
            // Uses the package icon of the largest entry, loaded through AppIconLoader only while
            // nothing is cached yet.
            6, 7 -> {
                if (icon == null) {
                    AppIconLoader.load {
                        // Checked again because this block runs later, after a release or while
                        // the list is still empty.
                        if (!released && junkInfos.isNotEmpty()) {
                            try {
                                val info = junkInfos[0]
                                val packageManager = context.packageManager
                                val appInfo = packageManager.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA)
                                icon = appInfo.loadIcon(packageManager)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                            // Fallback when the package lookup found no icon or threw: a bundled
                            // drawable chosen by package name, else the generic video graphic.
                            if (icon == null) {
                                icon = when (junkInfos[0].packageName) {
                                    StringHelper.decode("") ->
                                        ContextCompat.getDrawable(context, R.drawable.special_clean_icon_douyin_huoshan)
                                    StringHelper.decode("") ->
                                        ContextCompat.getDrawable(context, R.drawable.special_clean_icon_douyin)
                                    StringHelper.decode("") ->
                                        ContextCompat.getDrawable(context, R.drawable.special_clean_icon_kuaishou)
                                    else ->
                                        ContextCompat.getDrawable(context, R.drawable.svg_special_clean_video)
                                }
                            }
                            // The view update is posted so that it runs on the handler's thread,
                            // not inside the loader.
                            icon?.let {
                                handler.post {
                                    applyIcon(holder)
                                }
                            }
                        }
                    }
                }
                // On a first bind icon is still null, which clears any image left in a reused
                // view; the posted applyIcon fills it in later.
                holder.iconView.setImageDrawable(icon)
            }
            else ->
                holder.iconView.setImageResource(R.drawable.svg_special_clean_picture)
        }

        // Progress bar while scanning, size label afterwards
        if (scanning) {
            // INVISIBLE rather than GONE keeps the space of the size label and arrow, so the row
            // keeps its layout when scanning ends.
            holder.scanProgressBar.visibility = View.VISIBLE
            holder.sizeView.visibility = View.INVISIBLE
            holder.rightIconView.visibility = View.INVISIBLE
        } else {
            holder.scanProgressBar.visibility = View.GONE
            holder.sizeView.visibility = View.VISIBLE
            holder.rightIconView.visibility = View.VISIBLE
        }
        // Click listener
        holder.itemView.setOnClickListener {
            openDetail(it)
        }
        // Preview images
        if (junkInfos.isEmpty()) {
            // With no entries the thumbnail strip is hidden and the divider line shows instead.
            holder.imageContainer.visibility = View.GONE
            holder.bottomLineView.visibility = View.VISIBLE
        } else {
            holder.imageContainer.visibility = View.VISIBLE
            holder.bottomLineView.visibility = View.GONE

            // Starts a chain that fills the four preview views in order.
            loadPreviewImage(0, holder.previewImageView1, holder)
        }
    }

    /**
     * Stops when released, when no view is left or when the index is past the end. A success moves
     * on to the next view; a failure retries the same view with the next entry. With six entries
     * where entry 1 fails: view 1 gets 0, view 2 fails on 1 then gets 2, views 3 and 4 get 3 and
     * 4, and entry 5 is never loaded.
     */
    private fun loadPreviewImage(currentIndex: Int, imageView: AppCompatImageView?, holder: ViewHolder) {
        if (released) {
            return
        }
        if (imageView == null || currentIndex >= junkInfos.size) {
            return
        }
        val request = Glide.with(context)
                .load(junkInfos[currentIndex].path)
        val listener = object : RequestListener<Drawable> {
            // Returning false lets Glide go on with its normal handling of the target.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                handler.post {
                    loadNextPreview(currentIndex, imageView, holder)
                }
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                handler.post {
                    chooseNextView(imageView, holder, currentIndex)
                }
                return false
            }

            // On failure the same view tries the next item
            private fun loadNextPreview(currentIndex: Int, imageView: AppCompatImageView, holder: ViewHolder) {
                loadPreviewImage(currentIndex + 1, imageView, holder)
            }

            // On success the next item goes into the following preview view
            private fun chooseNextView(imageView: AppCompatImageView, holder: ViewHolder, currentIndex: Int) {
                loadPreviewImage(currentIndex + 1,
                        when (imageView) {
                            holder.previewImageView1 -> holder.previewImageView2
                            holder.previewImageView2 -> holder.previewImageView3
                            holder.previewImageView3 -> holder.previewImageView4
                            else -> null
                        },
                        holder)
            }
        }
        // Replace any previously attached listeners with this one
        request.listener(null)
        request.addListener(listener)
        request.centerCrop()
                .into(imageView)
    }

    /**
     * The detail screen reads the entries from the shared JunkCleaner list, which is cleared first
     * so that it holds only this row's entries.
     */
    private fun openDetail(view: View) {
        JunkCleaner.selectedJunkInfos.clear()
        JunkCleaner.selectedJunkInfos.addAll(junkInfos)
        val intent = Intent(context, ImageDetailActivity::class.java)
        intent.putExtra(StringHelper.decode(""), groupType)
        val customToolbarTitle = when (groupType) {
            // Groups 6 and 7 build their title from a string resource around the row title; the
            // other groups use toolbarTitle unchanged.
            6, 7 -> context.getString(R.string.special_clean_detail_toolbar_title_short_video, title)
            else -> toolbarTitle
        }
        intent.putExtra(StringHelper.decode(""), customToolbarTitle)
        intent.putExtra(StringHelper.decode(""), specialAppName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Starting an activity from a non-Activity context needs NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Identity equality: two items with identical contents still count as different.
     */
    override fun equals(other: Any?) = this === other

    /**
     * Because totalSize and junkInfos change as entries arrive, the result changes along with
     * them.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + groupType
        result = 31 * result + title.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + junkInfos.hashCode()
        result = 31 * result + handler.hashCode()
        return result
    }

    /**
     * Only sets the flag; icon loads, Glide requests and posted steps already under way still run,
     * and each checks the flag when it gets to it.
     */
    override fun release() {
        released = true
    }

    override fun getLayoutId(): Int {
        return R.layout.special_clean_home_external_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * Inner class, so every holder keeps a reference to its item; the views are looked up once,
     * when the holder is created.
     */
    inner  class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        val iconView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
        val titleView: TextView = view.findViewById(R.id.title_label)
        val sizeView: TextView = view.findViewById(R.id.size_label)
        val scanProgressBar: ProgressBar = view.findViewById(R.id.scan_progress_bar)
        val rightIconView: View = view.findViewById(R.id.right_icon)
        val bottomLineView: View = view.findViewById(R.id.bottom_line_view)
        val imageContainer: ViewGroup = view.findViewById(R.id.image_view_container)
        val previewImageView1: AppCompatImageView = view.findViewById(R.id.preview_image_view_1)
        val previewImageView2: AppCompatImageView = view.findViewById(R.id.preview_image_view_2)
        val previewImageView3: AppCompatImageView = view.findViewById(R.id.preview_image_view_3)
        val previewImageView4: AppCompatImageView = view.findViewById(R.id.preview_image_view_4)
    }
}
