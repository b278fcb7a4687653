/*
 * Shows the recycle bin as a three-column grid of image items grouped under per-day headers built
 * from JunkCache.recycleBinItems. Selection changes, whether from a header's check, a single image
 * or the top check view, lead back to updateCheckState, which recomputes the top three-state check
 * from every header. The recover and delete buttons run performBatchAction, which acts on the
 * selected files, removes them from their headers and from the persisted RecycleBinInfo, then
 * refreshes the adapter and the check. When the bin is empty at start only the empty views are
 * shown, and adapter and checkStateView are never assigned.
 */
package com.oh.app.cleanmastermodules.recyclebin

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.module.common.EventLogger
import com.app.module.common.FileMover
import com.app.module.common.JunkCache
import com.app.module.common.RecycleBinItemModel
import com.app.module.common.StatusBarHelper
import com.app.module.common.StringHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.photovideoclean.item.PreviewHeadItem
import com.oh.app.cleanmastermodules.recyclebin.data.RecycleBinInfo
import com.oh.app.cleanmastermodules.recyclebin.data.RecycleBinItemInfo
import com.oh.app.cleanmastermodules.recyclebin.item.RecycleImageItem
import com.oh.app.view.ThreeStateLargeView
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class RecycleBinActivity : BaseAppCompatActivity() {
    lateinit var emptyImageView: ImageView
    lateinit var emptyTextView: TextView
    lateinit var checkStateView: ThreeStateLargeView
    lateinit var descTextView: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var bottomContainer: ViewGroup
    val deleteAction = StringHelper.getString("")
    val recoverAction = StringHelper.getString("")
    /**
     * Assigned only when the bin has items; every use sits inside callbacks created in that same
     * branch.
     */
    lateinit var adapter: FlexibleAdapter<PreviewHeadItem<RecycleImageItem>>
    val headerItems = mutableListOf<PreviewHeadItem<RecycleImageItem>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle_bin)
        StatusBarHelper.of(this).run {
            setTranslucent()
            setLightMode()
        }
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))
        emptyImageView = findViewById(R.id.empty_image_view)
        emptyTextView = findViewById(R.id.empty_text_view)
        descTextView = findViewById(R.id.recycle_bin_desc_text_view)
        recyclerView = findViewById(R.id.recycler_view)
        bottomContainer = findViewById(R.id.bottom_container)
        // Empty path: none of the list, selection or button wiring is set up.
        if (JunkCache.recycleBinItems.isEmpty()) {
            emptyImageView.visibility = View.VISIBLE
            emptyTextView.visibility = View.VISIBLE
            descTextView.visibility = View.GONE
            bottomContainer.visibility = View.GONE
        } else {
            // Items whose dates format to the same string share one header, and headers enter
            // headerItems in the order their first item appears.
            val days = hashMapOf<String, PreviewHeadItem<RecycleImageItem>>()
            val getDateString = { info: RecycleBinItemInfo ->
                val format = SimpleDateFormat(StringHelper.getString(""), Locale.getDefault())
                format.format(info.date)
            }
            JunkCache.recycleBinItems.forEach {
                val date = getDateString(it)
                // The first item for a date creates its header, marked expanded and registered in
                // both the map and the list; later items with that date reuse it.
                val day = days[date] ?: PreviewHeadItem<RecycleImageItem>(date) {
                    updateCheckState()
                }.apply {
                    this.expanded = true
                    headerItems.add(this)
                    days[date] = this
                }
                val infoModel = RecycleBinItemModel(it)
                // Each child gets the same updateCheckState callback as its header, so either kind
                // of tap refreshes the top check.
                day.addChild(RecycleImageItem(this, infoModel) {
                    updateCheckState()
                })
            }

            adapter = FlexibleAdapter<PreviewHeadItem<RecycleImageItem>>(headerItems).apply {
                // Each header was marked expanded above, so the images show without a tap.
                expandItemsAtStartUp()
            }
            val gridLayoutManager = SmoothScrollGridLayoutManager(this, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Headers take the full row of 3 spans and images take 1 each; a header
                        // with 7 images lays out as one header row, then rows of 3, 3 and 1.
                        return if (adapter.isExpandable(adapter.getItem(position))) {
                            3
                        } else {
                            1
                        }
                    }
                }
            }
            recyclerView.apply {
                layoutManager = gridLayoutManager
                adapter = this@RecycleBinActivity.adapter
            }

            checkStateView = findViewById(R.id.check_state_view)
            // Same rule as a header's check but over all headers: from state 0 everything is
            // cleared, otherwise everything is selected.
            checkStateView.setOnClickListener {
                headerItems.forEach {
                    val items = it.items
                    val selected = checkStateView.state == 0
                    items.forEach {
                        it.selected = selected
                    }
                }
                adapter.updateDataSet(headerItems, false)
            }

            findViewById<View>(R.id.recover_button).setOnClickListener {
                performBatchAction(recoverAction)
                EventLogger.logEvent(StringHelper.getString(""), null)
            }

            findViewById<View>(R.id.delete_button).setOnClickListener {
                performBatchAction(deleteAction)
                EventLogger.logEvent(StringHelper.getString(""), null)
            }
        }
        // The third argument is picked by whether any header was built.
        EventLogger.logEvent(StringHelper.getString(""), StringHelper.getString(""), StringHelper.getString(if (headerItems.isEmpty()) "" else ""))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun updateCheckState() {
        val selectedSize = headerItems.map { it.getSelectedSize() }.sum()
        // A header with no children counts as fully selected, since 0 selected equals size 0.
        val allSelectedList = headerItems.map {
            it.items.filter { it.selected }.size == it.items.size
        }
        val anySelectedList = headerItems.map {
            it.items.filter { it.selected }.isNotEmpty()
        }

        // For example, with one header fully selected and another with none, not all are full but
        // one has a selection, so the state is 2; with no headers at all, all() is true and the
        // state is 0.
        checkStateView.state = if (allSelectedList.all { it }) {
            0
        } else if (anySelectedList.any { it }) {
            2
        } else {
            1
        }
        //数据为空时显示空布局
        if (JunkCache.recycleBinItems.isEmpty()) {
            emptyImageView.visibility = View.VISIBLE
            emptyTextView.visibility = View.VISIBLE
            descTextView.visibility = View.GONE
            recyclerView.visibility = View.GONE
            bottomContainer.visibility = View.GONE
        }
    }

    private fun performBatchAction(action: String) {
        val removedItems = mutableListOf<RecycleBinItemInfo>()
        headerItems.forEach {
            // filter builds a separate list, so removing items from it.items inside this loop does
            // not disturb the iteration.
            it.items.filter { it.selected }.forEach { item ->
                if (action == deleteAction) {
                    File(item.itemModel.info.hidePath).delete()
                } else if (action == recoverAction) {
                    FileMover.move(File(item.itemModel.info.hidePath), item.itemModel.info.recoverPath)
                }
                removedItems.add(item.itemModel.info)
                // Subtracting only when the removal succeeded keeps totalSize equal to the sum of
                // the remaining children, as addChild maintains it.
                if (it.items.remove(item)) {
                    it.totalSize -= item.size
                }
            }
        }
        //更新垃圾缓存
        val recycleBinInfo = JunkCache.storage.get(JunkCache.recycleBinKey, RecycleBinInfo::class.java, RecycleBinInfo(arrayListOf()))!!
        recycleBinInfo.infoList.removeAll(removedItems)
        JunkCache.storage.put(JunkCache.recycleBinKey, recycleBinInfo)
        // The adapter is refreshed before updateCheckState, so the header rows reflect the
        // removals by the time the top check is recomputed.
        adapter.updateDataSet(headerItems, false)
        updateCheckState()
    }

}
