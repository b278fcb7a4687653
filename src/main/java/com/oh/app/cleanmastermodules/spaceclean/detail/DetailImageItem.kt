/*
 * Renders one image file as a square grid cell in a FlexibleAdapter list, with a Glide thumbnail
 * and the file's formatted size, and keeps a selection state inherited from DetailEntityItem.
 * createViewHolder sizes each cell to a third of the screen width. bindViewHolder wires two click
 * targets: the cell launches an intent for the file built from its path, and the checkbox
 * container toggles selectState and notifies the registered ChangeListener. Equality is by
 * identity, so two items for the same file remain distinct adapter entries.
 */
package com.oh.app.cleanmastermodules.spaceclean.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import c.a.m.c.ChangeListener
import c.a.m.c.EventLogger
import c.a.m.c.FileSizeFormatter
import c.a.m.c.ScreenUtils
import c.a.m.c.StringHelper

import com.bumptech.glide.Glide
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import com.oh.clean.data.FileTypeInfo
import com.oh.device.support.AppFileProvider
import com.oh.device.utils.MimeUtils

import eu.davidea.flexibleadapter.FlexibleAdapter

import java.io.File

class DetailImageItem(context: Context, fileTypeInfo: FileTypeInfo) : DetailEntityItem(context, fileTypeInfo) {

    /**
     * Mixes context, listener and the current selectState, so the value changes whenever the item
     * is toggled or a listener is set.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + (listener?.hashCode() ?: 0)
        result = 31 * result + selectState
        return result
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutId(): Int {
        return R.layout.space_clean_detail_image_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): DetailEntityItem.ViewHolder {
        val screenWidth = ScreenUtils.getScreenWidth()
        // Truncated third of the screen width, e.g. a 1080-pixel screen gives 360 by 360 cells;
        // height copies width to keep the cell square.
        val itemWidth = (screenWidth / 3f).toInt()
        val itemHeight = itemWidth

        // Replaces the inflated layout params with fixed pixel sizes each time a holder is
        // created.
        view.layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)

        return ViewHolder(view, adapter)
    }

    /**
     * Set through setChangeListener and called after each checkbox toggle so the owner learns of
     * the change.
     */
    var listener: ChangeListener? = null
    override fun setChangeListener(listener: ChangeListener?) {
        this.listener = listener
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: DetailEntityItem.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only holders created by this class are bound; any other DetailEntityItem.ViewHolder is
        // left untouched.
        if (holder is ViewHolder) {
            holder.sizeLabel.text = FileSizeFormatter.format(fileTypeInfo.size, true)
            Glide.with(context)
                    .load(fileTypeInfo.path)
                    .centerCrop()
                    .into(holder.imageView)
            // Opens the file in an external viewer
            holder.itemView.setOnClickListener {
                try {
                    val shareIntent = Intent(StringHelper.decode(""))

                    val shareFile = File(fileTypeInfo.path)

                    // From Android N onward a raw file URI may not be passed to another app, so a
                    // content URI from AppFileProvider is used; older versions pass the file URI
                    // directly.
                    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        AppFileProvider.getUriForFile(shareFile)
                    } else {
                        Uri.fromFile(shareFile)
                    }

                    var mimeType: String? = null
                    // The suffix is everything after the first match of the decoded separator,
                    // searched from the start of the path; with no match mimeType stays null.
                    val index = fileTypeInfo.path.indexOf(StringHelper.decode(""), 0, false)
                    if (index != -1) {
                        val suffix = fileTypeInfo.path.substring(index + 1)
                        mimeType = MimeUtils.getMimeType(suffix)
                    }

                    // A null or empty lookup falls back to MimeUtils' type for a fixed decoded
                    // key.
                    shareIntent.setDataAndType(uri,
                            if (TextUtils.isEmpty(mimeType)) MimeUtils.getMimeType(StringHelper.decode("")) else mimeType
                    )

                    // NEW_TASK lets the launch work from a non-Activity context; CLEAR_TOP with
                    // SINGLE_TOP reuses an existing instance of the target activity.
                    shareIntent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    // Grants the receiving app read access to the content URI, which it could not
                    // open otherwise.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(shareIntent)
                } catch (e: Exception) {
                    Toast.makeText(
                            context,
                            context.getString(R.string.wx_clean_detail_share_file_error),
                            Toast.LENGTH_LONG
                    ).show()
                }

                // Runs after the launch attempt whether it succeeded or not; types other than 1
                // and 2 log nothing.
                when (fileTypeInfo.type) {
                    1 -> EventLogger.logEvent(StringHelper.decode(""), null)
                    2 -> EventLogger.logEvent(StringHelper.decode(""), null)
                }
            }

            // Restored on every bind because the holder may be recycled from another item.
            holder.threeStateView.state = selectState
            holder.checkboxContainer.setOnClickListener {
                // Any nonzero state becomes 0 and only 0 becomes 1, so a tap flips between those
                // two values.
                selectState = if (holder.threeStateView.state != 0) 0 else 1
                holder.threeStateView.state = selectState

                if (listener != null) {
                    listener?.onChanged()
                }
            }
        }
    }

    override fun setChecked(isChecked: Boolean) {
        selectState = if (!isChecked) 1 else 0
    }

    /**
     * Looks up the four child views once per holder so later binds reuse them.
     */
    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?)
        : DetailEntityItem.ViewHolder(view, adapter) {
        val imageView: AppCompatImageView = view.findViewById(R.id.image_view)
        val sizeLabel: TextView = view.findViewById(R.id.size_label)
        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)
    }
}
