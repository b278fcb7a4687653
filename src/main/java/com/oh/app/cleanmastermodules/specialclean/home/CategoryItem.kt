/*
 * Holds one category of junk (its files, total size and checked flag) and fills a category row
 * with them. A tap on the row's box flips checked, redraws the box and tells listener.
 */
package com.oh.app.cleanmastermodules.specialclean.home

import android.content.Context
import android.view.View
import android.widget.TextView
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import com.oh.clean.data.AppJunkInfo
import common.app.module.core.CategoryListener
import common.app.module.core.FileSizeFormatter

/** One category of safe junk in the [CleanItem] card, checked or not. */
class CategoryItem(private val activity: Context, val title: String) {

    var checked = false
    var listener: CategoryListener? = null
    val junkInfos: MutableList<AppJunkInfo> = ArrayList()
    var size = 0L

    /** Shows this category in [row], a special_clean_home_category_item; a tap on its box checks or unchecks it. */
    fun bind(row: View) {
        // An empty title is shown as the other-junk string.
        row.findViewById<TextView>(R.id.title_label).text = title.ifEmpty { activity.getString(R.string.special_clean_other_junk) }
        row.findViewById<TextView>(R.id.size_label).text = FileSizeFormatter.format(size, true)
        val box = row.findViewById<ThreeStateView>(R.id.three_state_view)
        // Box state 0 is checked and 1 is unchecked.
        box.state = if (checked) 0 else 1
        row.findViewById<View>(R.id.checkbox_container).setOnClickListener {
            checked = !checked
            box.state = if (checked) 0 else 1
            listener?.onChange()
        }
    }
}
