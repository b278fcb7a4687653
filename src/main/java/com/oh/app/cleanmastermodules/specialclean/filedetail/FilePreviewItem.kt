/*
 * One file row in a list of junk files: it shows the file's name, its formatted size, its
 * modification date and a three-state box. A tap on the box flips checkState and tells listener.
 * The check state lives in the item rather than the holder, so it is reapplied on every bind and
 * survives view recycling.
 */
package com.oh.app.cleanmastermodules.specialclean.filedetail

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import com.oh.clean.data.AppJunkInfo
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import common.app.module.core.Releasable
import common.app.module.core.OnChangeListener
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.File

/** One file under a [FilePreviewHead]: its name, size and date, and a check box. */
class FilePreviewItem(private val context: Context, private val type: Int, val junkInfo: AppJunkInfo) :
    FlexibleItem<RecyclerView.ViewHolder>(), Releasable {

    // 0 means checked, 1 means unchecked
    var checkState = 1
    /**
     * Only ever set, to true, by release; nothing in this file reads it.
     */
    var released = false
    var listener: OnChangeListener? = null

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val subtitleLabel: TextView = view.findViewById(R.id.subtitle_label)
        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: View = view.findViewById(R.id.checkbox_container)
    }

    override fun getLayoutRes(): Int = R.layout.special_clean_file_detail_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ViewHolder
        // Only the last path segment is shown, e.g. c.log for the path a/b/c.log.
        holder.titleLabel.text = File(junkInfo.path).name
        // Size and date are separated by two spaces, and the date uses the device's short date
        // format.
        holder.subtitleLabel.text = FileSizeFormatter.format(junkInfo.size, true) + "  " +
            DateFormat.getDateFormat(context).format(junkInfo.lastModified)
        holder.threeStateView.state = checkState
        // The click listener is replaced on every bind, so a recycled holder always toggles the
        // item it was last bound to.
        holder.checkboxContainer.setOnClickListener {
            checkState = if (checkState == 0) 1 else 0
            holder.threeStateView.state = checkState
            listener?.onChange()
        }
    }

    /**
     * Equality is by identity, so two items for the same file are distinct rows.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode() = junkInfo.hashCode()

    override fun release() {
        released = true
    }
}
