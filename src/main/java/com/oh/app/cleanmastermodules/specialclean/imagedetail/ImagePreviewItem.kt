/*
 * Shows one image file as a square grid cell with its size, a thumbnail for some group types and a
 * checkbox whose value lives in checkState. Tapping the checkbox flips checkState and fires
 * listener, which ImagePreviewHead.addItem sets so the change reaches the header. Tapping anywhere
 * else in the cell passes the item to shareFile. shareFile builds an intent carrying a URI and a
 * MIME type for the file and starts an activity, showing a toast if anything fails.
 */
package com.oh.app.cleanmastermodules.specialclean.imagedetail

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

import com.bumptech.glide.Glide
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import common.app.module.core.Releasable
import common.app.module.core.OnChangeListener
import common.app.module.core.ScreenUtils
import common.app.module.core.StringDecoder

import com.oh.app.R
import com.oh.app.view.ThreeStateView
import com.oh.clean.data.AppJunkInfo
import com.oh.device.support.AppFileProvider
import com.oh.device.utils.MimeUtils

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

import java.io.File

class ImagePreviewItem constructor(private val context: Context, private val groupType: Int, val junkInfo: AppJunkInfo) : FlexibleItem<RecyclerView.ViewHolder>(), Releasable {

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        val imageView: AppCompatImageView = view.findViewById(R.id.image_view)
        val sizeLabel: TextView = view.findViewById(R.id.size_label)
        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)
    }

    // FlexibleItem
    override fun getLayoutRes(): Int = R.layout.special_clean_image_detail_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        val screenWidth = ScreenUtils.getScreenWidth()
        // Each cell is a square one third of the screen width, truncated; for example, 1080 px
        // gives 360 by 360.
        val itemWidth = (screenWidth/3f).toInt()
        view.layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)

        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int,
                                payloads: MutableList<Any?>) {
        holder as ViewHolder
        holder.sizeLabel.text = FileSizeFormatter.format(junkInfo.size, true)

        // Thumbnails are loaded only for groups 1, 3, 5, 6 and 7; other group types load no image
        // here.
        when(groupType) {
            1, 3, 5, 6, 7 -> {
                Glide.with(context)
                        .load(junkInfo.path)
                        .centerCrop()
                        .into(holder.imageView)
            }
        }

        // A tap on the whole cell opens or shares the file instead of toggling selection.
        holder.itemView.setOnClickListener {
            shareFile(this, it)
        }

        // checkState uses the same codes as the view (0 checked, 1 unchecked), so it is copied
        // directly.
        holder.threeStateView.state = checkState

        holder.checkboxContainer.setOnClickListener {
            // The current value is read from the view; the next lines keep the view and checkState
            // in step.
            val currentChecked = holder.threeStateView.state == 0
            val nextChecked = currentChecked.not()
            holder.threeStateView.state = if (nextChecked) 0 else 1

            this@ImagePreviewItem.checkState = if (nextChecked) 0 else 1
            // The listener set by the header passes this on to the header's own listener.
            listener?.onChange()
        }
    }

    // 0 means checked, 1 means unchecked
    var checkState = 1

    override fun equals(other: Any?) = this === other

    /**
     * Built only from constructor values, while equals compares identity.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + groupType
        result = 31 * result + junkInfo.hashCode()
        return result
    }

    var listener: OnChangeListener? = null

    override fun release() {

    }

    companion object {
        /**
         * Needs item.context to be able to start an activity, because startActivity is called on
         * it directly.
         */
        fun shareFile(item: ImagePreviewItem, view: View) {
            try {
                val intent = Intent(StringDecoder.decode(""))
                val file = File(item.junkInfo.path)
                // From Android N on, a provider URI is used, because exposing file URIs to other
                // apps fails there.
                val uri : Uri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            AppFileProvider.uriFromFile(file)
                        } else {
                            Uri.fromFile(file)
                        }

                // The type is first looked up from the text after the last occurrence of a decoded
                // separator in the path; with no occurrence, type stays null.
                var type: String? = null
                val index = item.junkInfo.path.lastIndexOf(StringDecoder.decode(""))
                if (index != -1) {
                    val suffix = item.junkInfo.path.substring(index + 1)
                    type = MimeUtils.getMimeTypeFromExtension(suffix)
                }
                // When the extension yields no type, it falls back by group: group 1 uses one
                // default extension, groups 3 and 5 share another, and other groups look up an
                // empty extension.
                if (TextUtils.isEmpty(type)) {
                    type = when (item.groupType) {
                        1 -> {
                            MimeUtils.getMimeTypeFromExtension(StringDecoder.decode(""))
                        }

                        3, 5 -> {
                            MimeUtils.getMimeTypeFromExtension(StringDecoder.decode(""))
                        }

                        else -> MimeUtils.getMimeTypeFromExtension("")
                    }
                }
                // type may still be null here if every lookup returned nothing.
                intent.setDataAndType(uri, type)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                // The read grant lets the receiving app open the provider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                item.context.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(item.context, item.context.getString(R.string.wx_clean_detail_share_file_error), Toast.LENGTH_LONG).show()
            }
        }
    }
}
