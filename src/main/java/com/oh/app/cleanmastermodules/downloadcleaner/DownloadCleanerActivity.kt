/*
 * Scans the download directories on a background executor, wraps each found file as a checkable
 * DownloadInfoItem and shows them on five tabbed ViewPager pages, each grouping its files under
 * four age headers. Control runs from onCreate or the permission result into
 * scanDownloadDirAndRefresh, which stores the list in items and then posts refreshUI to the UI
 * thread to rebuild every page. The shared items list is the single source for the pages, the
 * clean button total and the delete dialog. Checking an item or header notifies the page adapters
 * and recomputes the button. Confirming deletion removes the checked files, rescans and opens the
 * done page.
 */
package com.oh.app.cleanmastermodules.downloadcleaner

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import common.app.module.core.AppExecutors
import common.app.module.core.CollectionsUtils
import common.app.module.core.DownloadFileScanner
import common.app.module.core.DownloadInfo
import common.app.module.core.EventLogger
import common.app.module.core.FileSizeFormatter
import common.app.module.core.MenuItemHelper
import common.app.module.core.ScreenUtils
import common.app.module.core.StatusBarHelper
import common.app.module.core.StringHelper
import com.google.android.material.tabs.TabLayout
import com.oh.app.R
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.cleanmastermodules.downloadcleaner.item.DownloadInfoItem
import com.oh.app.cleanmastermodules.photovideoclean.item.PreviewHeadItem
import com.oh.app.view.BottomButtonLayout
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.File

class DownloadCleanerActivity : BaseAppCompatActivity() {
    /**
     * Each page's RecyclerView, or null when that page's filtered list was empty and an empty view
     * was shown instead; the callbacks skip null pages through safe calls.
     */
    private var allRecycler: RecyclerView? = null
    private var videoRecycler: RecyclerView? = null
    private var pictureRecycler: RecyclerView? = null
    private var apkRecycler: RecyclerView? = null
    private var documentRecycler: RecyclerView? = null

    /**
     * Page views in tab order (all, video, picture, apk, document), handed to the pager adapter;
     * refreshUI clears it before each rebuild so pages are never duplicated.
     */
    private val pageViews = ArrayList<View>()

    /**
     * Latest scan result, replaced as a whole by each scan; the clean button and the delete dialog
     * read the checked items from here.
     */
    private var items: List<DownloadInfoItem> = ArrayList()

    /**
     * Builds one tab page: items grouped under age headers, or an empty view when there are none
     */
    private fun createSectionRecycler(activity: DownloadCleanerActivity, parent: ViewPager, onCheckedCallback: () -> Unit, dataList: List<DownloadInfoItem>): RecyclerView? {
        // An empty list still adds one view, so the pager always gets exactly one page per call
        // and tab positions stay aligned.
        if (dataList.isEmpty()) {
            val emptyView = activity.layoutInflater.inflate(R.layout.layout_download_cleaner_empty, parent, false)
            pageViews.add(emptyView)
            return null
        }

        val dataTypeList = ArrayList<IFlexible<*>>()
        val weekHead = PreviewHeadItem<DownloadInfoItem>(activity.getString(R.string.wx_clean_detail_within_a_week), onCheckedCallback).apply {
            expanded = true
        }
        val monthHead = PreviewHeadItem<DownloadInfoItem>(activity.getString(R.string.wx_clean_detail_within_a_month), onCheckedCallback).apply {
            expanded = true
        }
        val halfYearHead = PreviewHeadItem<DownloadInfoItem>(activity.getString(R.string.wx_clean_detail_within_half_a_year), onCheckedCallback).apply {
            expanded = true
        }
        val overHalfYearHead = PreviewHeadItem<DownloadInfoItem>(activity.getString(R.string.wx_clean_detail_half_a_year_ago), onCheckedCallback).apply {
            expanded = true
        }
        // All four headers are added even when some get no children.
        dataTypeList.add(weekHead)
        dataTypeList.add(monthHead)
        dataTypeList.add(halfYearHead)
        dataTypeList.add(overHalfYearHead)
        dataList.forEach {
            // Age in whole seconds. Bounds are inclusive, so a file exactly 7 days old is in the
            // week group. A 10-day-old file gives 864000, above 604800 but within 2592000, so it
            // goes under the month header.
            val diff = (System.currentTimeMillis() - it.info.time) / 1000
            if (diff <= 7 * 24 * 3600) {
                weekHead.addChild(it)
            } else if (diff <= 30 * 24 * 3600) {
                monthHead.addChild(it)
            } else if (diff <= 182 * 24 * 3600) {
                halfYearHead.addChild(it)
            } else {
                overHalfYearHead.addChild(it)
            }
        }

        val recyclerView = RecyclerView(activity)
        // The adapter gets only the headers; their children are shown because expandItemsAtStartUp
        // expands the headers marked expanded above.
        val adapter = FlexibleAdapter(dataTypeList, null, false).apply {
            expandItemsAtStartUp()
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        pageViews.add(recyclerView)
        return recyclerView
    }

    private fun refreshUI(activity: DownloadCleanerActivity) {
        // Runs when a header's check state changes; since a header can toggle many items, every
        // page is notified, not only the one touched.
        val onHeaderSelectChange = fun() {
            allRecycler?.adapter?.notifyDataSetChanged()
            pictureRecycler?.adapter?.notifyDataSetChanged()
            apkRecycler?.adapter?.notifyDataSetChanged()
            documentRecycler?.adapter?.notifyDataSetChanged()
            videoRecycler?.adapter?.notifyDataSetChanged()
            refreshCleanButton(activity)
        }
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        pageViews.clear()
        // The order of these five calls fixes the page order in pageViews and therefore which tab
        // shows which filtered list.
        allRecycler = createSectionRecycler(this, viewPager, onHeaderSelectChange, items)
        videoRecycler = createSectionRecycler(this, viewPager, onHeaderSelectChange, items.filter {
            it.info.type == 1
        })
        pictureRecycler = createSectionRecycler(this, viewPager, onHeaderSelectChange, items.filter {
            it.info.type == 2
        })
        apkRecycler = createSectionRecycler(this, viewPager, onHeaderSelectChange, items.filter {
            // Types 5 and 6 share one page, matching the 5, 6 branch of the item callback in
            // scanDownloadDirAndRefresh.
            it.info.type == 6 || it.info.type == 5
        })
        documentRecycler = createSectionRecycler(this, viewPager, onHeaderSelectChange, items.filter {
            it.info.type == 4
        })
        viewPager.adapter = DownloadCleanerPagerAdapter(pageViews)
        findViewById<TabLayout>(R.id.tab_layout).let { tabLayout ->
            tabLayout.setTabTextColors(ContextCompat.getColor(tabLayout.context, R.color.white_72_transparent), ContextCompat.getColor(tabLayout.context, R.color.white_color))
            // Linking to the pager creates one tab per page, so tabCount is five below; the labels
            // are then replaced by index.
            tabLayout.setupWithViewPager(viewPager)
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(tabLayout.context, R.color.white_color))

            for (index in 0 until tabLayout.tabCount) {
                tabLayout.getTabAt(index)?.let { tab ->
                    when (index) {
                        0 -> {
                            tab.text = StringHelper.text("")
                        }
                        1 -> {
                            tab.text = StringHelper.text("")
                        }
                        2 -> {
                            tab.text = StringHelper.text("")
                        }
                        3 -> {
                            tab.text = StringHelper.text("")
                        }
                        4 -> {
                            tab.text = StringHelper.text("")
                        }
                    }
                }
            }
        }

    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloadcleaner)
        StatusBarHelper.from(this).apply {
            applyTransparent()
            applyPadding()
        }

        // Pushes content below the status bar, which applyTransparent lets the layout draw under.
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<BottomButtonLayout>(R.id.delete_button_layout).flashButton.setOnClickListener {
            showDeleteDialog(this, it)
        }

        DownloadFileScanner.apply {
            val permissions = ArrayList<String>()
            // Each permission still missing is collected so all of them are requested in one
            // dialog; when none are missing the scan starts at once.
            if (ContextCompat.checkSelfPermission(this@DownloadCleanerActivity, StringHelper.text("")) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(StringHelper.text(""))
            }
            if (ContextCompat.checkSelfPermission(this@DownloadCleanerActivity, StringHelper.text("")) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(StringHelper.text(""))
            }
            val list = permissions.toTypedArray()
            if (list.isNotEmpty()) {
                ActivityCompat.requestPermissions(this@DownloadCleanerActivity, list, 0)
            } else {
                scanDownloadDirAndRefresh()
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The scan starts only if every requested permission was granted; a denial or an empty
        // result (cancelled request) leaves the screen unfilled.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            scanDownloadDirAndRefresh()
        }
    }

    /**
     * Rescans on any returning activity, whatever the request or result code, so the lists reflect
     * files changed elsewhere.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pageViews.clear()
        scanDownloadDirAndRefresh()
        EventLogger.logEvent(StringHelper.text(""), null)
    }

    private fun scanDownloadDirAndRefresh() {
        AppExecutors.executor.execute {
            // Runs when a single item is toggled: the all page plus only the page matching that
            // item's type are notified, then the button total is recomputed.
            val onSelectChange: (DownloadInfoItem) -> Unit = {
                allRecycler?.adapter?.notifyDataSetChanged()
                when (it.info.type) {
                    1 -> {
                        videoRecycler?.adapter?.notifyDataSetChanged()
                    }
                    2 -> {
                        pictureRecycler?.adapter?.notifyDataSetChanged()
                    }
                    4 -> {
                        documentRecycler?.adapter?.notifyDataSetChanged()
                    }
                    5, 6 -> {
                        apkRecycler?.adapter?.notifyDataSetChanged()
                    }
                }

                refreshCleanButton(this)
            }

            val result = ArrayList<DownloadInfoItem>()
            val files = ArrayList<DownloadInfo>()
            val dirs = DownloadFileScanner.downloadDirs
            dirs.forEach {
                val dir = File(it)
                // Missing paths and plain files in downloadDirs are skipped, and a null listFiles
                // (unreadable directory) skips only that directory.
                if (dir.exists() && dir.isDirectory) {
                    val filesInFirstLevel = dir.listFiles() ?: return@forEach
                    val entries = ArrayList<File>()
                    for (f in filesInFirstLevel) {
                        when {
                            // First-level entries whose name contains this string are dropped
                            // before any descent.
                            f.name.contains(StringHelper.text("")) -> {
                                continue
                            }

                            else -> {
                                entries += f
                            }
                        }
                    }
                    for (f in entries) {
                        when {
                            // Subdirectories are searched only one level deep: their regular files
                            // are collected, deeper folders are not visited.
                            f.isDirectory -> {
                                val list = f.listFiles() ?: continue
                                for (file in list) {
                                    if (file.isFile && !file.name.contains(StringHelper.text(""))) {
                                        DownloadFileScanner.collectFile(file, files)
                                    }
                                }
                            }

                            else -> {
                                DownloadFileScanner.collectFile(f, files)
                            }
                        }
                    }
                }
            }
            result += files.map {
                DownloadInfoItem(it, onSelectChange)
            }

            // The full list is stored before the UI rebuild is posted, so refreshUI reads this
            // scan's items.
            items = result

            runOnUiThread {
                refreshUI(this)
            }
        }
    }

    /**
     * Cleaning dialog
     */
    fun showDeleteDialog(activity: DownloadCleanerActivity, view: View) {
        // The selection is captured when the dialog opens; the confirm button deletes this
        // snapshot even if checks change afterwards.
        val selectedItems = activity.items.filter { it.checked }
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_download_cleaner_delete, null)
        fun onDeleteConfirmed(selectedItems: List<DownloadInfoItem>, activity: DownloadCleanerActivity, view: View) {
            // The freed total adds each checked item's recorded size, whether or not the file
            // still existed or delete succeeded.
            var allSize = 0L
            selectedItems.forEach {
                allSize += it.info.size
                val file = File(it.info.path)
                if (file.exists()) {
                    file.delete()
                }
            }
            // The rescan starts on the background executor, so the lists refresh later while the
            // done page is being launched.
            activity.scanDownloadDirAndRefresh()
            activity.dismissDialog()
            val doneParam = DonePageUtils.DoneParam().apply {
                this.title = activity.getString(R.string.download_cleaner_title)
                this.size = allSize
            }

            val cleaned = activity.getString(R.string.download_cleaner_cleaned)
            MenuItemHelper.sendDoneEvent("", cleaned, doneParam, cleaned)
            DonePageUtils.launchPreActivity(activity,
                    doneParam,
                    StringHelper.text(""),
                    true,
                    0)
            EventLogger.logEvent(StringHelper.text(""), null)
        }
        fun onCancelClicked(activity: DownloadCleanerActivity, view: View) {
            activity.dismissDialog()
        }

        dialogView.findViewById<TextView>(R.id.title_label).text = SpannableString(activity.getString(R.string.download_cleaner_delete_file, selectedItems.size)).apply {
            // Bolds the count, from index 2 to 2 plus its digit count; for 12 items that is
            // characters 2 to 4 of the formatted string.
            CollectionsUtils.applyBoldSpan(this, 2, selectedItems.size.toString().length + 2)
        }
        dialogView.findViewById<View>(R.id.ok_button).setOnClickListener {
            onDeleteConfirmed(selectedItems, activity, it)
        }
        dialogView.findViewById<View>(R.id.cancel_button).setOnClickListener {
            onCancelClicked(activity, it)
        }

        (AlertDialog.Builder(activity, R.style.custom_dialog).setView(dialogView).setCancelable(true).create()).also {
            activity.attachDialog(it)
            // The dialog window is sized to the screen width minus 48 dp and wraps its content
            // height.
            it.window?.setLayout(ScreenUtils.getScreenWidth() - CollectionsUtils.dp(48), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        EventLogger.logEvent(StringHelper.text(""), null)
    }

    private fun refreshCleanButton(activity: DownloadCleanerActivity) {
        // The total uses only checked items; if all checked files have size 0 the button stays
        // non-positive.
        val selectedItems = activity.items.filter { it.checked }
        val size = selectedItems.sumOf { it.info.size }
        val buttonLayout = activity.findViewById<BottomButtonLayout>(R.id.delete_button_layout)
        buttonLayout.setPositive(size > 0)
        buttonLayout.flashButton.text = activity.getString(R.string.download_cleaner_clean, FileSizeFormatter.format(size, true))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item closes the screen; every item is still passed to the base implementation.
        when (MenuItemHelper.getMenuItemId("", item)) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
