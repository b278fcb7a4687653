/*
 * Shows the files in JunkCleaner.junkList grouped by age into expandable sections, and lets the
 * user delete the selected ones. onCreate reads the type, title and source extras. It creates one
 * FilePreviewHead per age band when that band gets its first file, fills each head with
 * FilePreviewItem rows and hands headList to a FlexibleAdapter. Heads and items report check
 * changes through OnChangeListener back to onChange, which refreshes the list and the total on the
 * delete button. Pressing the button runs deleteSelected, which updates the shared lists and the
 * views at once and removes the files on a separate thread.
 */
package com.oh.app.cleanmastermodules.specialclean.filedetail

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.EventLogger
import common.app.module.core.FileDeleter
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import common.app.module.core.JunkCleaner
import common.app.module.core.OnChangeListener
import common.app.module.core.StatusBarHelper
import common.app.module.core.decode
import com.oh.app.R
import com.oh.app.utils.FadeInItemAnimator
import com.oh.app.view.BottomButtonLayout
import com.oh.clean.data.AppJunkInfo
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.io.File

/**
 * Acts as the OnChangeListener of every head it creates in onCreate.
 */
class FileDetailActivity : BaseAppCompatActivity(), OnChangeListener {

    companion object {

        /**
         * Keys for the intent extras read in onCreate: an int type, the toolbar title and a source
         * string used as the prefix of logged events.
         */
        @JvmField
        val EXTRA_TYPE = "".decode()
        @JvmField
        val EXTRA_TITLE = "".decode()
        @JvmField
        val EXTRA_SOURCE = "".decode()

        /**
         * Orders by lastModified ascending, so older files come first; used only when the type is
         * 2.
         */
        private fun compareByTime(junkInfo1: AppJunkInfo, junkInfo2: AppJunkInfo): Int {
            return junkInfo1.lastModified.compareTo(junkInfo2.lastModified)

        }

        /**
         * Runs on the worker thread started by deleteSelected; empty paths are skipped.
         */
        private fun deleteFiles(paths: ArrayList<String>) {
            paths.forEach {
                if (it.isNotEmpty()) {
                    val file = File(it)
                    FileDeleter.delete(file)
                }
            }
        }


        /**
         * Removes every checked item (checkState 0) from its head, from source and from the view,
         * records it in JunkCleaner.deletedJunk and marks it released. The files themselves are
         * deleted afterwards off the main thread, so the UI updates before the disk work finishes.
         */
        private fun deleteSelected(activity: FileDetailActivity,
                                   source: MutableList<AppJunkInfo>,
                                   list: RecyclerView,
                                   empty: View,
                                   emptyLabel: View,
                                   button: View) {
            val deletedPaths = ArrayList<String>()
            activity.headList.forEach { head ->
                val deleteList = ArrayList<FilePreviewItem>()
                head.items.forEach { item ->
                    if (item.checkState == 0) {
                        deleteList.add(item)
                        // source is JunkCleaner.junkList, so the shared list loses the entry too.
                        source.remove(item.junkInfo)
                    }
                }
                deleteList.forEach { item ->
                    deletedPaths.add(item.junkInfo.path)
                    JunkCleaner.deletedJunk.add(item.junkInfo)
                    item.released = true
                    // Size is subtracted only when the item was actually removed, which keeps
                    // totalSize equal to the sum of the remaining items; a head that reaches 0
                    // stays in headList and collapses itself on its next bind.
                    if (head.items.remove(item)) {
                        head.totalSize -= item.junkInfo.size
                    }
                }
            }
            activity.adapter.updateDataSet(activity.headList, false)
            activity.updateBottomButton()
            // Emptiness is judged by source rather than headList, because emptied heads are not
            // removed from headList.
            if (source.isEmpty()) {
                list.visibility = View.GONE
                activity.bottomButtonLayout.visibility = View.GONE
                empty.visibility = View.VISIBLE
                emptyLabel.visibility = View.VISIBLE
            }
            // The thread receives only the collected path strings.
            Thread(Runnable { deleteFiles(deletedPaths) }).start()
        }
    }

    lateinit var bottomButtonLayout: BottomButtonLayout
    lateinit var adapter: FlexibleAdapter<FilePreviewHead>

    /**
     * Section heads in display order; also the adapter's data set and the source for the button
     * total.
     */
    val headList = ArrayList<FilePreviewHead>()
    /**
     * Prefix for the logged back-navigation event; empty if the extra is missing.
     */
    var source: String = ""

    override fun onBackPressed() {
        super.onBackPressed()
        EventLogger.logEvent("$source${"".decode()}", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_clean_file_detail)
        val statusBarHelper = StatusBarHelper.from(this)
        statusBarHelper.prepare()
        statusBarHelper.setColor(ContextCompat.getColor(this, R.color.primary_green))
        statusBarHelper.commit()
        findViewById<View>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = intent?.getStringExtra(EXTRA_TITLE)
        bottomButtonLayout = findViewById(R.id.bottom_button_layout)

        source = intent?.getStringExtra(EXTRA_SOURCE) ?: ""
        // -1 marks a missing type, and the activity then closes without showing anything.
        val type = intent?.getIntExtra(EXTRA_TYPE, -1) ?: -1
        if (type == -1) {
            finish()
            return
        }
        val sourceList = JunkCleaner.junkList

        // Sorts the shared JunkCleaner.junkList in place, oldest first; because heads are added in
        // first-seen order, the older bands then appear at the top. Other types keep the list's
        // existing order.
        if (type == 2) {
            sourceList.sortWith(Comparator { j1: AppJunkInfo, j2: AppJunkInfo ->
                compareByTime(j1, j2)
            })
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val emptyImage = findViewById<View>(R.id.empty_image_view)
        val emptyLabel = findViewById<View>(R.id.empty_label)
        // With nothing to show, the method returns before the adapter is created and before the
        // delete button gets its listener.
        if (sourceList.isEmpty()) {
            recyclerView.visibility = View.GONE
            bottomButtonLayout.visibility = View.GONE
            emptyImage.visibility = View.VISIBLE
            emptyLabel.visibility = View.VISIBLE
            return
        } else {
            adapter = FlexibleAdapter<FilePreviewHead>(headList)
            recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = FadeInItemAnimator()
            // deletedJunk is cleared only on a fresh start, so a recreated activity keeps its
            // record of earlier deletions.
            if (savedInstanceState == null) {
                JunkCleaner.deletedJunk.clear()
            }
            var aWeekHead: FilePreviewHead? = null
            var halfAYearHead: FilePreviewHead? = null
            var aMonthHead: FilePreviewHead? = null
            var olderHead: FilePreviewHead? = null
            // Group files by age in seconds: within a week, a month, half a year, or older
            sourceList.forEach { junkInfo ->
                val interval = (System.currentTimeMillis() - junkInfo.lastModified) / 1000L
                when {
                    interval <= 7L * 24L * 3600L -> {
                        // A head is created only with its first file, so bands without files get
                        // no head; every head starts expanded and reports item changes to this
                        // activity.
                        if (aWeekHead == null) {
                            aWeekHead = FilePreviewHead(this, getString(R.string.wx_clean_detail_within_a_week))
                            aWeekHead?.expanded = true
                            aWeekHead?.listener = this
                            headList.add(aWeekHead!!)
                        }
                        aWeekHead?.addItem(FilePreviewItem(this, type, junkInfo))
                    }
                    interval <= 30L * 24L * 3600L -> {
                        if (aMonthHead == null) {
                            aMonthHead = FilePreviewHead(this, getString(R.string.wx_clean_detail_within_a_month))
                            aMonthHead?.expanded = true
                            aMonthHead?.listener = this
                            headList.add(aMonthHead!!)
                        }
                        aMonthHead?.addItem(FilePreviewItem(this, type, junkInfo))

                    }
                    interval <= 182L * 24L * 3600L -> {
                        if (halfAYearHead == null) {
                            halfAYearHead = FilePreviewHead(this, getString(R.string.wx_clean_detail_within_half_a_year))
                            halfAYearHead?.expanded = true
                            halfAYearHead?.listener = this
                            headList.add(halfAYearHead!!)
                        }
                        halfAYearHead?.addItem(FilePreviewItem(this, type, junkInfo))
                    }
                    else -> {
                        if (olderHead == null) {
                            olderHead = FilePreviewHead(this, getString(R.string.wx_clean_detail_half_a_year_ago))
                            olderHead?.expanded = true
                            olderHead?.listener = this
                            headList.add(olderHead!!)
                        }
                        olderHead?.addItem(FilePreviewItem(this, type, junkInfo))
                    }
                }
            }
            // Within each band the items are reordered by size, largest first, replacing the time
            // order used to fill the band.
            halfAYearHead?.sortItems()
            olderHead?.sortItems()
            aMonthHead?.sortItems()
            aWeekHead?.sortItems()
            adapter.updateDataSet(headList, false)
            updateBottomButton()
        }

        // Reached only when the list had something to show.
        bottomButtonLayout.getFlashButton().setOnClickListener { clickedView ->
            deleteSelected(this, sourceList, recyclerView, emptyImage, emptyLabel, clickedView)
        }
    }



    /**
     * Releasing the heads marks their remaining items released; deleted items were already marked
     * in deleteSelected.
     */
    override fun onDestroy() {
        super.onDestroy()
        headList.forEach {
            it.release()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // Up navigation logs the same event as the back key.
                finish()
                EventLogger.logEvent("$source${"".decode()}", null)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sums the sizes of checked items (checkState 0) across all heads. For example, two checked
     * files of 3 MB and 1 MB put 4 MB in the label, and the button turns positive only for a
     * non-zero total.
     */
    fun updateBottomButton() {
        var size = 0L
        headList.forEach { head ->
            head.items.forEach { item ->
                if (item.checkState == 0) {
                    size += item.junkInfo.size
                }
            }
        }
        bottomButtonLayout.setPositive(size > 0L)
        bottomButtonLayout.getFlashButton().text = getString(R.string.wx_clean_detail_delete_size_button_title, FileSizeFormatter.format(size, true))
    }

    /**
     * Called by the heads after a checkbox change and through the forwarder that each head
     * installs on its items; it rebuilds the list from headList and recomputes the total.
     */
    override fun onChange() {
        adapter.updateDataSet(headList, false)
        updateBottomButton()
    }
}
