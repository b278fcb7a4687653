/*
 * A list row for one file. It shows an icon, the file name and the formatted size. A click on the
 * row opens the file in another app. A click on the checkbox area flips the row's select state and
 * reports it to the listener that DetailHeadItem installs in addItem. Each bind re-applies the
 * stored selectState to the reused views.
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
import common.app.module.core.ChangeListener
import common.app.module.core.EventLogger
import common.app.module.core.FileSizeFormatter
import common.app.module.core.NumberUtils
import common.app.module.core.StringDecoder
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import com.oh.clean.data.FileTypeInfo
import com.oh.device.support.AppFileProvider
import com.oh.device.utils.MimeUtils
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.io.File

class DetailFileItem(context: Context, fileTypeInfo: FileTypeInfo) : DetailEntityItem(context, fileTypeInfo) {

    val fileName = File(fileTypeInfo.path).name
    /**
     * The integer that NumberUtils parses from the path before the last occurrence of a decoded
     * marker. bindViewHolder passes it straight to setImageResource.
     */
    val iconRes = NumberUtils.parseInt(fileTypeInfo.path.substringBeforeLast(StringDecoder.decode("")))
    private var changeListener: ChangeListener? = null

    override fun hashCode(): Int {
        var result = changeListener?.hashCode() ?: 0
        result = 31 * result + (fileName?.hashCode() ?: 0)
        result = 31 * result + iconRes
        return result
    }

    /**
     * Rows compare by identity, so two items built from the same FileTypeInfo still count as
     * separate entries in the adapter.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutRes(): Int {
        return R.layout.space_clean_detail_file_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): DetailEntityItem.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun setChecked(checked: Boolean) {
        selectState = if (checked) 0 else 1
    }

    override fun setChangeListener(listener: ChangeListener?) {
        changeListener = listener
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: DetailEntityItem.ViewHolder?, position: Int, payloads: MutableList<Any?>?) {
        // Only this class's inner ViewHolder exposes the views used here; any other holder type is
        // left unbound.
        if (holder is ViewHolder) {
            holder.apply {
                iconView.setImageResource(iconRes)
                titleView.text = fileName
                subtitleView.text = FileSizeFormatter.format(fileTypeInfo.size, true)
                // Listeners are set again on every bind because recycled views may still hold
                // handlers from another item.
                itemView.setOnClickListener { openFile(it) }
                stateView.setState(selectState)
                checkboxContainer.setOnClickListener { onCheckboxClick(holder, it) }
            }
        }
    }

    /**
     * item事件回调
     */
    fun openFile(view: View) {
        try {
            val intent = Intent(StringDecoder.decode(""))
            val file = File(fileTypeInfo.path)
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AppFileProvider.getUri(file)
            } else {
                Uri.fromFile(file)
            }

            // The extension is the text after the last decoded marker. If there is no marker, or
            // MimeUtils returns an empty type, a MIME type for a second decoded key is used
            // instead.
            val index = fileTypeInfo.path.lastIndexOf(StringDecoder.decode(""))
            var mime: String? = null
            if (index != -1) {
                val extension = fileTypeInfo.path.substring(index + 1)
                mime = MimeUtils.getMimeType(extension)
            }
            if (TextUtils.isEmpty(mime)) {
                mime = MimeUtils.getMimeType(StringDecoder.decode(""))
            }
            intent.setDataAndType(uri, mime)
            // NEW_TASK is required when the context is not an Activity. The read grant lets the
            // receiving app open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, context.getString(R.string.wx_clean_detail_share_file_error),
                    Toast.LENGTH_LONG).show()
        }
        when (fileTypeInfo.type) {
            3 -> {
                EventLogger.logEvent(StringDecoder.decode(""), null)
            }
            4 -> {
                EventLogger.logEvent(StringDecoder.decode(""), null)
            }
            6 -> {
                EventLogger.logEvent(StringDecoder.decode(""), null)
            }
            else -> Unit
        }
    }

    fun onCheckboxClick(holder: DetailEntityItem.ViewHolder, view: View) {
        val detailHolder = holder as ViewHolder
        // The flip is based on what the view shows, not on selectState. A view state of 0 becomes
        // 1, and any other state becomes 0.
        selectState = if (detailHolder.stateView.getState() != 0) 0 else 1
        detailHolder.stateView.setState(selectState)
        // The listener is set by DetailHeadItem.addItem, which forwards the change to the header's
        // own listener.
        changeListener?.onChanged()
    }


    /**
     * This is an inner class, so it holds a reference to the item that created it.
     */
    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : DetailEntityItem.ViewHolder(view, adapter) {
        var iconView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
        var titleView: TextView = view.findViewById(R.id.title_label)
        var subtitleView: TextView = view.findViewById(R.id.subtitle_label)
        var stateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        var checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)
    }
}
