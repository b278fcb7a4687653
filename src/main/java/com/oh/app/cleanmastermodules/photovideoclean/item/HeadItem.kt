/*
 * Serves as a date header over a group of ImageItem children. Callers add images with addImage,
 * and the adapter reads them through getSubItems. bindViewHolder sums them up as a date title and
 * a selected-of-total count. The expansion methods pin the header open at level 0, so its images
 * stay shown under it.
 */
package com.oh.app.cleanmastermodules.photovideoclean.item

import android.content.Context
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.ArrayUtils
import c.a.m.c.ExpandableItem
import c.a.m.c.FlexibleItem
import c.a.m.c.SubItemsContainer
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.ExpandableViewHolder
import java.util.Calendar

class HeadItem(context: Context, title: String) : FlexibleItem<HeadItem.ViewHolder>(), SubItemsContainer, ExpandableItem {

    /**
     * Every HeadItem shares one hash while equals stays identity-based, which is consistent
     * because equal objects are the same instance.
     */
    override fun hashCode(): Int {
        return HeadItem::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    fun addImage(image: ImageItem) {
        images.add(image)
    }

    override fun getSubItems(): List<ImageItem> {
        return images
    }

    override fun getLayoutRes(): Int {
        return R.layout.photo_manager_head_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>)
            : ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // The divider is hidden only at position 0, so it separates each later group from the one
        // above it.
        if (position == 0) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }

        // One pass counts the selected images and finds the newest timestamp. With no images,
        // latestTime stays 0.
        var selectedCount = 0L
        var latestTime = 0L
        images.forEach { image ->
            if (image.selected) {
                selectedCount++
            }
            val time = image.imageInfo.timestamp
            if (time > latestTime) {
                latestTime = time
            }
        }
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        // Timestamps are multiplied by 1000, so they are treated as seconds. For example,
        // 1700000000 becomes 1700000000000 ms.
        calendar.timeInMillis = latestTime * 1000
        // Groups from an earlier year show year, month and day, while groups from the current year
        // leave out the year. Calendar months start at 0, hence the +1.
        if (calendar.get(Calendar.YEAR) < currentYear) {
            holder.titleLabel.text = calendar.get(Calendar.YEAR).toString() +
                    "" + (1 + calendar.get(Calendar.MONTH)) +
                    "" + calendar.get(Calendar.DAY_OF_MONTH) + ""
        } else {
            holder.titleLabel.text = (1 + calendar.get(Calendar.MONTH)).toString() +
                    "" + calendar.get(Calendar.DAY_OF_MONTH) + ""
        }

        // With 3 of 5 selected the text is "3/5". The span colors the first
        // selectedCount.toString().length = 1 characters, which is the selected part.
        holder.selectedCountLabel.text = SpannableString(selectedCount.toString() + "/" + images.size)
                .apply {
                    ArrayUtils.setColorSpan(this, R.color.primary_green, 0,
                            selectedCount.toString().length)
                }
    }

    override fun getExpansionLevel(): Int {
        return 0
    }

    /**
     * Left empty so the header cannot be collapsed, and isExpanded always reports true.
     */
    override fun setExpanded(expanded: Boolean) {
    }

    override fun isExpanded(): Boolean {
        return true
    }

    class ViewHolder internal constructor(view: View, adapter: FlexibleAdapter<*>)
        : ExpandableViewHolder(view, adapter) {

        val titleLabel = view.findViewById<TextView>(R.id.title_label)!!
        val selectedCountLabel = view.findViewById<TextView>(R.id.selectedCountTextView)!!
        val divider = view.findViewById<View>(R.id.dividerView)!!

    }

    val images = ArrayList<ImageItem>()
}
