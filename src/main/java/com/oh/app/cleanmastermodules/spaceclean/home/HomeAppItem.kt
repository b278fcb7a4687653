/*
 * Shows one storage summary row in a FlexibleAdapter list: an icon, a title, the formatted total
 * size, a description of the first app and up to six app icons. The owner fills totalSize,
 * appInfos and loading and then rebinds. While loading is true, a progress bar replaces the
 * preview area. Tapping the row opens AppManagerActivity regardless of the data. Equality is by
 * identity.
 */
package com.oh.app.cleanmastermodules.spaceclean.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import c.a.m.c.FileSizeFormatter
import common.app.misc.core.FlexibleItem

import com.oh.app.R
import com.oh.app.cleanmastermodules.appmanager.AppManagerActivity
import com.oh.clean.data.AppStorageInfo

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class HomeAppItem(
        val context: Context,
        val title: String,
        val drawableId: Int
) : FlexibleItem() {
    /**
     * Byte total shown in the size label; 0 selects the muted color.
     */
    var totalSize: Long = 0
    /**
     * Read on each bind in list order: entry 0 drives the description and the first six entries
     * drive the preview icons.
     */
    val appInfos = ArrayList<AppStorageInfo>()
    /**
     * When true, bind hides the preview area and skips the description and icons.
     */
    var loading = false

    val handler = Handler()

    /**
     * Folds in totalSize and the list contents, so the value changes as data is refreshed, while
     * equals stays identity.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + appInfos.hashCode()
        result = 31 * result + handler.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutId(): Int {
        return R.layout.space_clean_home_app_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        val viewHolder = holder as ViewHolder
        viewHolder.iconImageView.setImageResource(drawableId)
        viewHolder.titleLabel.text = title
        viewHolder.sizeLabel.text = FileSizeFormatter.format(totalSize, true)

        // A zero total gets the translucent black color; any other value gets the positive size
        // color.
        if (totalSize == 0L) {
            viewHolder.sizeLabel.setTextColor(ContextCompat.getColor(context, R.color.black_36_transparent))
        } else {
            viewHolder.sizeLabel.setTextColor(ContextCompat.getColor(context, R.color.space_size_label_positive))
        }

        viewHolder.itemView.setOnClickListener {
            val intent = Intent(context, AppManagerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

            // Starting an activity from a non-Activity context needs NEW_TASK; an Activity context
            // keeps the launch in its own task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }

        if (loading) {
            viewHolder.apply {
                // INVISIBLE rather than GONE keeps the preview's space in the layout while the
                // progress bar shows.
                previewContainer.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
            }
        } else {
            viewHolder.apply {
                previewContainer.visibility = View.VISIBLE
                progressBar.visibility = View.GONE

                if (appInfos.isNotEmpty()) {
                    val appInfo = appInfos[0]
                    // Adds app, cache and data sizes, e.g. 40 MB + 10 MB + 50 MB gives 100 MB;
                    // spaces are stripped from the formatted text before it goes into the string
                    // resource.
                    val size = appInfo.appSize + appInfo.cacheSize + appInfo.dataSize
                    val sizeString = FileSizeFormatter.format(size, true)
                            .replace(" ", "")
                    descLabel.text = context.getString(R.string.space_description_for_app, appInfo.appName, sizeString)
                } else {
                    // With no apps the text is cleared, so a recycled row does not keep an old
                    // description.
                    descLabel.text = ""
                }

                // Binds at most six icons; with two apps, indices 0 and 1 are set and the return
                // at index 2 ends bindViewHolder, leaving the later image views as they were.
                for (index in 0 until previewImages.size) {
                    if (index >= appInfos.size) {
                        return
                    }

                    val packageManager = context.packageManager
                    // A package that is no longer installed throws NameNotFoundException, and its
                    // slot is given a null drawable, which clears the image.
                    val icon: Drawable? = try {
                        packageManager.getApplicationInfo(appInfos[index].packageName, PackageManager.GET_META_DATA)
                                .loadIcon(packageManager)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                    previewImages[index].setImageDrawable(icon)
                }
            }
        }
    }

    /**
     * Nested rather than inner, so it holds no item reference; the six preview views are kept in
     * order so index i shows appInfos[i].
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?)
        : FlexibleViewHolder(view, adapter, false) {
        val iconImageView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val sizeLabel: TextView = view.findViewById(R.id.size_label)
        val descLabel: TextView = view.findViewById(R.id.desc_label)

        val previewContainer: View = view.findViewById(R.id.preview_image_container)
        val progressBar = view.findViewById<View>(R.id.progress_bar)
        val previewImages = arrayListOf<AppCompatImageView>(
                view.findViewById(R.id.preview_image_view_1),
                view.findViewById(R.id.preview_image_view_2),
                view.findViewById(R.id.preview_image_view_3),
                view.findViewById(R.id.preview_image_view_4),
                view.findViewById(R.id.preview_image_view_5),
                view.findViewById(R.id.preview_image_view_6)
        )
    }
}
