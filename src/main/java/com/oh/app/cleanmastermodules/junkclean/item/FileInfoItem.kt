/*
 * Leaf row of the junk list that shows the name and formatted size of one AppJunkInfo entry. It
 * has no checkbox and no children, and CategoryItem sums the same junkInfo.size values for its
 * total.
 */
package com.oh.app.cleanmastermodules.junkclean.item

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import com.oh.app.R
import com.oh.clean.data.AppJunkInfo
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class FileInfoItem(context: Context, val junkInfo: AppJunkInfo) : FlexibleItem<RecyclerView.ViewHolder>() {

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ViewHolder
        holder.titleView.text = junkInfo.name
        // Passes true to FileSizeFormatter in the same way as the other rows, so sizes are
        // formatted alike at every level.
        holder.sizeView.text = FileSizeFormatter.format(junkInfo.size,true)
    }

    override fun getLayoutRes(): Int {
        return R.layout.junk_clean_file_item
    }

    override fun equals(other: Any?): Boolean {
        // Compares by identity, so two items that wrap equal entries stay separate rows.
        return this@FileInfoItem === other
    }

    /**
     * Looks up the title and size views once per holder, so binding only has to set their text.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {

        val titleView: TextView

        val sizeView: TextView

        init {
            titleView = view.findViewById(R.id.title_label)
            sizeView = view.findViewById(R.id.size_label)
        }
    }
}
