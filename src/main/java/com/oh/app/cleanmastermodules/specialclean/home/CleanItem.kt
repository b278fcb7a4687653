/*
 * A card listing junk categories. While loading it shows a progress bar in place of the size. When
 * expanded it inflates one row per category and lets each CategoryItem bind its row. Tapping the
 * card flips expanded and calls listener; the card's look changes only when it is bound again.
 * totalSize counts every category and checkedSize only the checked ones.
 */
package com.oh.app.cleanmastermodules.specialclean.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import common.app.module.core.OnChangeListener
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/** The "safe to clean" card: its categories of junk, checked or not, listed under it while expanded. */
class CleanItem(private val context: Context, private val header: String) : FlexibleItem<RecyclerView.ViewHolder>() {

    var listener: OnChangeListener? = null
    val categories: MutableList<CategoryItem> = ArrayList()
    var loading = true
    var expanded = true

    val totalSize get() = categories.sumOf { it.size }
    /**
     * E.g. categories of 30 MB checked and 20 MB unchecked give totalSize 50 MB and checkedSize 30
     * MB.
     */
    val checkedSize get() = categories.filter { it.checked }.sumOf { it.size }

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val sizeLabel: TextView = view.findViewById(R.id.size_label)
        val scanProgressBar: ProgressBar = view.findViewById(R.id.scan_progress_bar)
        val arrowImageView: AppCompatImageView = view.findViewById(R.id.arrow_image_view)
        val categoryContainer: LinearLayout = view.findViewById(R.id.category_container)
    }

    override fun getLayoutRes() = R.layout.special_clean_home_clean_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ViewHolder
        holder.titleLabel.text = header
        holder.sizeLabel.text = FileSizeFormatter.format(totalSize, true)
        holder.scanProgressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the label's space, so the card does not shift when
        // loading ends.
        holder.sizeLabel.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        holder.arrowImageView.setImageResource(if (expanded) R.drawable.svg_arrow_up else R.drawable.svg_arrow_down)
        holder.itemView.setOnClickListener {
            expanded = !expanded
            listener?.onChange()
        }
        // Old rows are removed first, so a rebind never stacks a second set of category rows.
        holder.categoryContainer.removeAllViews()
        if (expanded) {
            categories.forEach {
                // Each row is inflated against the container to get its layout params, but
                // attached only by addView.
                val row = LayoutInflater.from(context).inflate(R.layout.special_clean_home_category_item, holder.categoryContainer, false)
                it.bind(row)
                holder.categoryContainer.addView(row)
            }
        }
    }

    override fun equals(other: Any?) = this === other

    override fun hashCode() = header.hashCode()

    /**
     * compareBySize sorts in descending order: sizes 5 and 9 give 9.compareTo(5) = 1, so the
     * size-5 category sorts after the size-9 one.
     */
    companion object {
        /** Larger categories first. */
        fun compareBySize(a: CategoryItem, b: CategoryItem) = b.size.compareTo(a.size)
    }
}
