/*
 * Holds one category of scanned junk files for a special-clean home list and draws it as a row in
 * a FlexibleAdapter list. Callers feed entries through addJunkInfo, which drops duplicate paths
 * and keeps a running byte total. bindViewHolder then draws the title, formatted size, category
 * icon and scanning state. Tapping the row copies the entries into the shared JunkCleaner list and
 * opens an image or file detail screen chosen by groupType, so the shared list holds the entries
 * of the last tapped row.
 */
package com.oh.app.cleanmastermodules.specialclean.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import c.a.m.c.FileSizeFormatter
import c.a.m.c.FlexibleItem
import c.a.m.c.ReleasableItem
import c.a.m.c.JunkCleaner
import c.a.m.c.StringDecoder

import com.oh.app.R
import com.oh.app.cleanmastermodules.specialclean.filedetail.FileDetailActivity
import com.oh.app.cleanmastermodules.specialclean.imagedetail.ImageDetailActivity
import com.oh.clean.data.AppJunkInfo

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * groupType picks both the icon drawn in bindViewHolder and which detail activity opens; context
 * is also the one used to start that activity.
 */
class CommItem(val context: Context, val groupType: Int, val title: String, val toolbarTitle: String, val specialAppName: String) : FlexibleItem<CommItem.ViewHolder>(), ReleasableItem {

    val junkInfos: ArrayList<AppJunkInfo> = arrayListOf()
    /**
     * Sum of the sizes of accepted entries only; entries rejected as duplicates by addJunkInfo add
     * nothing.
     */
    var totalSize: Long = 0
    /**
     * While true, the row shows a progress bar in place of the size and arrow; it starts true, so
     * a new row looks busy until a caller clears it.
     */
    var scanning: Boolean = true
    var bottomLineHidden: Boolean = false

    /**
     * Checks every existing entry in turn, so adding n entries costs O(n²) comparisons;
     * TextUtils.equals treats two null paths as equal. Example: adding paths a, b, a leaves two
     * entries and a totalSize of size(a) plus size(b).
     */
    fun addJunkInfo(info: AppJunkInfo) {
        junkInfos.forEach {
            if (TextUtils.equals(it.path, info.path)) {
                return
            }
        }
        junkInfos.add(info)
        totalSize += info.size
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: List<*>) {
        holder.run {
            titleLabel.text = title
            sizeLabel.text = FileSizeFormatter.format(totalSize, true)
            // An empty group, for example one where no files matched, gets the dimmed color
            // instead of the green accent.
            if (totalSize == 0L) {
                sizeLabel.setTextColor(ContextCompat.getColor(context, R.color.black_36_transparent))
            } else {
                sizeLabel.setTextColor(ContextCompat.getColor(context, R.color.primary_green))
            }
            // Values outside 1 to 5 leave the icon as the view already had it.
            when (groupType) {
                1 -> {  //视频
                    iconImageView.setImageResource(R.drawable.svg_special_clean_video)
                }
                2 -> {  //音频
                    iconImageView.setImageResource(R.drawable.svg_special_clean_audio)
                }
                3 -> {  //图片
                    iconImageView.setImageResource(R.drawable.svg_special_clean_picture)
                }
                5 -> {  //自带表情
                    iconImageView.setImageResource(R.drawable.svg_special_clean_emoji)
                }
                4 -> {  //文件
                    iconImageView.setImageResource(R.drawable.svg_special_clean_file)
                }
            }
            if (bottomLineHidden) {
                bottomLineView.visibility = View.GONE
            } else {
                bottomLineView.visibility = View.VISIBLE
            }
            if (scanning) {
                scanProgressBar.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the label's space, so the row layout does not
                // shift when scanning ends.
                sizeLabel.visibility = View.INVISIBLE
                rightIcon.visibility = View.INVISIBLE
            } else {
                scanProgressBar.visibility = View.GONE
                sizeLabel.visibility = View.VISIBLE
                rightIcon.visibility = View.VISIBLE
            }
            // The listener is set again on every bind, so a recycled view always opens the group
            // of the item bound last.
            itemView.setOnClickListener {
                openDetailActivity(it)
            }
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun getLayoutId(): Int {
        return R.layout.speical_clean_home_common_item
    }

    override fun release() {
    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + groupType
        result = 31 * result + title.hashCode()
        result = 31 * result + junkInfos.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + scanning.hashCode()
        result = 31 * result + bottomLineHidden.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    /**
     * The shared list's contents are replaced rather than merged, so at launch it holds only this
     * group's entries.
     */
    private fun openDetailActivity(view: View) {
        val cleaner = JunkCleaner
        cleaner.junkList.apply {  // shares this group's junk list with the detail screen
            clear()
            addAll(junkInfos)
        }
        // Types 1, 3, 5, 6 and 7 go to the image detail screen; all others, including 2 and 4, go
        // to the file detail screen.
        val destinationIntent = if ((groupType == 1) || (groupType == 3) || (groupType == 5) || (groupType == 6) || (groupType == 7)) {
            Intent(context, ImageDetailActivity::class.java).apply {
                putExtra(StringDecoder.decode(""), groupType)
                putExtra(StringDecoder.decode(""), toolbarTitle)
                putExtra(StringDecoder.decode(""), specialAppName)
            }
        } else {
            Intent(context, FileDetailActivity::class.java).apply {
                putExtra(StringDecoder.decode(""), groupType)
                putExtra(StringDecoder.decode(""), toolbarTitle)
                putExtra(StringDecoder.decode(""), specialAppName)
            }
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the detail activity instead of
        // stacking a second copy.
        destinationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (context !is Activity) {
            destinationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(destinationIntent)
    }

    /**
     * Caches the row's child views, looking them up once when the holder is created rather than on
     * every bind.
     */
    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {

        val iconImageView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val sizeLabel: TextView = view.findViewById(R.id.size_label)
        val bottomLineView: View = view.findViewById(R.id.bottom_line_view)
        val scanProgressBar: ProgressBar = view.findViewById(R.id.scan_progress_bar)
        val rightIcon: View = view.findViewById(R.id.right_icon)

    }

}
