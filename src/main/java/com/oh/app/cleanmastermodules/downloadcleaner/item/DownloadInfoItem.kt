/*
 * A download row bound to a DownloadInfo. Binding shows the file name, the formatted size and the
 * check state. A tap on the check box flips the checked flag from BaseItem, redraws the list and
 * calls onSelectChange with this row.
 */
package com.oh.app.cleanmastermodules.downloadcleaner.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.module.common.BaseItem
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import common.app.module.core.DownloadInfo
import common.app.module.core.FileSizeFormatter
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.File

/** One downloaded file under its age header: its name and size, and a check box that tells [onSelectChange]. */
class DownloadInfoItem(val info: DownloadInfo, private val onSelectChange: (DownloadInfoItem) -> Unit) :
    BaseItem<RecyclerView.ViewHolder, DownloadInfo>() {

    override fun getSize(): Long = info.size

    override fun getLayoutRes(): Int = R.layout.special_clean_file_detail_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ViewHolder
        // Shows the name only, so /sdcard/Download/a.zip appears as a.zip.
        holder.titleLabel.text = File(info.path).name
        holder.subtitleLabel.text = FileSizeFormatter.format(info.size, true)
        // 0 shows checked, 1 unchecked
        holder.threeStateView.state = if (checked) 0 else 1
        holder.checkboxContainer.setOnClickListener {
            // Flips first, so both the redraw and the callback see the new state.
            checked = !checked
            // Redraws every row, not just this one.
            adapter?.notifyDataSetChanged()
            onSelectChange(this)
        }
    }

    /**
     * Identity equality keeps two rows for equal downloads distinct in the adapter.
     */
    override fun equals(other: Any?) = this === other

    /**
     * Uses identity, matching equals.
     */
    override fun hashCode() = System.identityHashCode(this)

    /**
     * Looks up the row's views once, when the holder is made.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val subtitleLabel: TextView = view.findViewById(R.id.subtitle_label)
        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: View = view.findViewById(R.id.checkbox_container)
    }
}
