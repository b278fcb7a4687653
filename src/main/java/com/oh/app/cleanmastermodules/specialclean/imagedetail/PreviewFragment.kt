/*
 * Shows a list of files, grouped by age, in a fragment where the user can pick items and delete
 * them. addJunkInfos must be called before the view is created, because onCreateView sorts the
 * stored entries into four date headers of a three-column FlexibleAdapter grid. Deleting goes
 * through onCleanPermissionClick: it either runs deleteSelectedItems at once, or asks for a
 * permission whose grant, seen in onRequestPermissionsResult, runs the same method. The headers
 * report selection changes back through onChange, which refreshes the grid and passes the event on
 * to refreshListener.
 */
package com.oh.app.cleanmastermodules.specialclean.imagedetail

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.FlexibleItem
import c.a.m.c.JunkCache
import c.a.m.c.JunkCleaner
import c.a.m.c.OnChangeListener
import c.a.m.c.StringHelper
import com.oh.app.R
import com.oh.app.utils.FadeInItemAnimator
import com.oh.clean.data.AppJunkInfo
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager

class PreviewFragment : Fragment(), OnChangeListener {
    val headers = ArrayList<ImagePreviewHead>()
    private val junkInfos = ArrayList<AppJunkInfo>()
    private var itemType = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyImageView: AppCompatImageView
    private lateinit var emptyLabel: TextView
    private lateinit var withinWeekHead: ImagePreviewHead
    private lateinit var withinMonthHead: ImagePreviewHead
    private lateinit var withinHalfYearHead: ImagePreviewHead
    private lateinit var halfYearAgoHead: ImagePreviewHead
    private lateinit var adapter: FlexibleAdapter<ImagePreviewHead>
    private lateinit var baseActivity: BaseAppCompatActivity
    var refreshListener: OnChangeListener? = null
    val hostActivity get() = baseActivity

    /**
     * Hands recyclerView as the view argument; block runs only when deletion happens without a
     * permission request.
     */
    fun deleteCheckedItems(block: () -> Unit) = onCleanPermissionClick(this, block, recyclerView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not a BaseAppCompatActivity; the headers, items
        // and popFragment calls all rely on this reference.
        baseActivity = context as BaseAppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_special_clean_detail, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        emptyImageView = view.findViewById(R.id.empty_image_view)
        emptyLabel = view.findViewById(R.id.empty_label)
        // The empty state depends only on junkInfos, so calling addJunkInfos after this point has
        // no effect until the view is created again.
        if (junkInfos.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyImageView.visibility = View.VISIBLE
            emptyLabel.visibility = View.VISIBLE
        }
        // Clears the list so that a recreated view starts with four fresh headers rather than
        // keeping the ones released in onDestroyView.
        headers.clear()
        withinWeekHead = ImagePreviewHead(baseActivity, getString(R.string.wx_clean_detail_within_a_week))
        headers.add(withinWeekHead)
        withinMonthHead = ImagePreviewHead(baseActivity, getString(R.string.wx_clean_detail_within_a_month))
        headers.add(withinMonthHead)
        withinHalfYearHead = ImagePreviewHead(baseActivity, getString(R.string.wx_clean_detail_within_half_a_year))
        headers.add(withinHalfYearHead)
        halfYearAgoHead = ImagePreviewHead(baseActivity, getString(R.string.wx_clean_detail_half_a_year_ago))
        headers.add(halfYearAgoHead)
        headers.forEach {
            it.listener = this@PreviewFragment
        }

        adapter = FlexibleAdapter(headers)
        val layoutManager = SmoothScrollGridLayoutManager(baseActivity, 3)

        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headers take the full row of 3 columns; each image item takes one cell.
                return if (adapter.getItem(position) is ImagePreviewHead) 3 else 1
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = FadeInItemAnimator()

        kotlin.run {
            junkInfos.forEach {
                // Age is in seconds; for example, a file modified 10 days ago gives 864000, which
                // is above 604800 and not above 2592000, so it goes under the month header.
                val diff = (System.currentTimeMillis() - it.lastModified) / 1000
                if (diff <= 604800L) {
                    // within a week
                    withinWeekHead.addItem(ImagePreviewItem(baseActivity, itemType, it))
                } else if (diff <= 2592000L) {
                    // within a month
                    withinMonthHead.addItem(ImagePreviewItem(baseActivity, itemType, it))
                } else if (diff <= 15724800L) {
                    // half a year
                    withinHalfYearHead.addItem(ImagePreviewItem(baseActivity, itemType, it))
                } else {
                    // half a year ago
                    halfYearAgoHead.addItem(ImagePreviewItem(baseActivity, itemType, it))
                }
            }
        }

        // Only one header starts expanded, the oldest group that has items.
        if (halfYearAgoHead.items.isNotEmpty()) {
            halfYearAgoHead.setExpanded(true)
        } else if (withinHalfYearHead.items.isNotEmpty()) {
            withinHalfYearHead.setExpanded(true)
        } else if (withinMonthHead.items.isNotEmpty()) {
            withinMonthHead.setExpanded(true)
        } else if (withinWeekHead.items.isNotEmpty()) {
            withinWeekHead.setExpanded(true)
        }

        adapter.updateDataSet(headers, false)
        return view
    }


    /**
     * The entries are only stored here and become grid items in onCreateView; infos add to what is
     * already stored, while type replaces any earlier value for all items.
     */
    fun addJunkInfos(type: Int, infos: List<AppJunkInfo>) {
        itemType = type
        junkInfos.addAll(infos)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        headers.forEach {
            it.release()
        }
    }

    /**
     * Removes the items whose checkState is 0, records them in JunkCleaner.cleanedJunkInfos, and
     * then updates the grid and the empty state.
     */
    private fun deleteSelectedItems() {
        val paths = ArrayList<Any>()
        headers.forEach {
            // Gathers matches first and removes them afterwards, because removing from it.items
            // during its own forEach would throw ConcurrentModificationException.
            val toBeRemoved = ArrayList<ImagePreviewItem>()
            it.items.forEach { child ->
                if (child.checkState == 0) {
                    toBeRemoved.add(child)
                    junkInfos.remove(child.junkInfo)
                }
            }
            toBeRemoved.forEach { item ->
                paths.add(item.junkInfo.path)
                // record the removed junk
                JunkCleaner.cleanedJunkInfos.add(item.junkInfo)
                // The size is subtracted only when the remove succeeded, so an item that is not in
                // the list leaves totalSize unchanged.
                if (it.items.remove(item)) {
                    it.totalSize -= item.junkInfo.size
                }
            }
        }
        adapter.updateDataSet(headers, false)
        if (junkInfos.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyImageView.visibility = View.VISIBLE
            emptyLabel.visibility = View.VISIBLE
        }
        // JunkCache.into runs on a new background thread, so the user interface updates above do
        // not wait for it.
        Thread {
            JunkCache.into(paths)
        }.start()
    }

    /**
     * Each header calls this when its selection changes.
     */
    override fun onChange() {
        adapter.updateDataSet(headers, false)
        refreshListener?.onChange()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for ((index, permission) in permissions.withIndex()) {
            // The loop stops after the first granted match, so deletion runs at most once for each
            // result.
            if (StringHelper.decode("") == permission && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                deleteSelectedItems()
                break
            }
        }
    }

    companion object {
        fun onBackClick(fragment: PreviewFragment, v: View) {
            fragment.baseActivity.popFragment()
        }

        /**
         * Closes the fragment first. Then, on API 23 and later with the permission missing, it
         * asks with request code 0 and leaves deletion to onRequestPermissionsResult. Otherwise it
         * deletes at once and runs block.
         */
        fun onCleanPermissionClick(fragment: PreviewFragment, block: () -> Unit, v: View) {
            fragment.baseActivity.popFragment()
            if (ContextCompat.checkSelfPermission(fragment.baseActivity, StringHelper.decode(""))
                    != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fragment.requestPermissions(arrayOf(StringHelper.decode("")), 0)
            } else {
                fragment.deleteSelectedItems()
                block.invoke()
            }

        }
    }
}
