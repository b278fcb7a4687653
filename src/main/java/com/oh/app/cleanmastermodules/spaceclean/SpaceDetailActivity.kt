/*
 * Lists the files of one type from FileTypeRepository, grouped by how long ago each was modified,
 * and lets the user select and remove them. onCreate reads the type from the intent, filters the
 * repository, puts each file into one of four DetailHeadItem groups, sorts them and binds them to
 * a three-column grid. Selection changes come back through onDataChanged, which refreshes the
 * adapter and recomputes the select-all state and the delete button. Removal goes from the button
 * through a confirmation dialog and a permission check to deleteSelectedFiles, which must keep
 * headItems, fileInfos and the repository lists in step.
 */
package com.oh.app.cleanmastermodules.spaceclean

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.CleanTimeRecorder
import common.app.module.core.DataChangeListener
import common.app.module.core.DensityUtils
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FileTypeRepository
import common.app.module.core.FlexibleItem
import common.app.module.core.JunkCache
import common.app.module.core.ScreenUtils
import common.app.module.core.StatusBarHelper
import common.app.module.core.StringDecoder
import com.oh.app.R
import com.oh.app.cleanmastermodules.spaceclean.detail.DetailEntityItem
import com.oh.app.cleanmastermodules.spaceclean.detail.DetailFileItem
import com.oh.app.cleanmastermodules.spaceclean.detail.DetailHeadItem
import com.oh.app.cleanmastermodules.spaceclean.detail.DetailImageItem
import com.oh.app.view.ThreeStateView
import com.oh.clean.data.FileTypeInfo
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.File

class SpaceDetailActivity : BaseAppCompatActivity(), DataChangeListener {

    companion object {
        @JvmField
        val EXTRA_FILE_TYPE = StringDecoder.decode("")
        private val PERMISSION_WRITE_EXTERNAL_STORAGE = 0
    }

    /**
     * The four age groups in order: within a week, within a month, within half a year, older;
     * every loop over groups and the select-all state use this list.
     */
    private val headItems = ArrayList<DetailHeadItem>()
    /**
     * Files of the current type still shown; when it becomes empty the empty state replaces the
     * list.
     */
    private val fileInfos = ArrayList<FileTypeInfo>()
    private lateinit var emptyContainer: ViewGroup
    /**
     * Type read from the intent; only 1, 2, 3, 4 and 6 get items and a button title, so any other
     * value leaves the groups empty and the button text unchanged.
     */
    private var fileType = 0

    /**
     * Created in onCreate after the groups are filled; the span lookup reads it, so it must exist
     * before the grid lays out.
     */
    private lateinit var adapter: FlexibleAdapter<IFlexible<*>>

    private lateinit var selectAllView: ThreeStateView
    private lateinit var deleteButton: AppCompatButton
    private lateinit var buttonShadowView: View
    private lateinit var deleteButtonContainer: ViewGroup
    private lateinit var recyclerView: RecyclerView

    /**
     * Builds the whole screen in one pass: views, the four groups, the filtered and bucketed
     * files, the grid adapter and the click handlers, then sets the initial button state.
     */
    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_space_detail_image)

        StatusBarHelper.create(this).apply {
            setTransparent()
            adjustLayout()
        }
        val rootView = findViewById<View>(R.id.root_view)
        // Pads the root by the status bar height because the status bar was made transparent just
        // above.
        rootView.setPadding(0, StatusBarHelper.height, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))

        fileType = intent.getIntExtra(EXTRA_FILE_TYPE, 0)
        StringDecoder.decode("")
        StringDecoder.decode("") + fileType

        deleteButton = findViewById(R.id.delete_button)
        buttonShadowView = findViewById(R.id.button_shadow_view)
        selectAllView = findViewById(R.id.three_state_view)
        recyclerView = findViewById(R.id.recycler_view)
        emptyContainer = findViewById(R.id.empty_container)
        deleteButtonContainer = findViewById(R.id.delete_button_container)

        val withinWeek = DetailHeadItem(this, getString(R.string.wx_clean_detail_within_a_week))
        withinWeek.changeListener = this
        headItems.add(withinWeek)

        val withinMonth = DetailHeadItem(this, getString(R.string.wx_clean_detail_within_a_month))
        withinMonth.changeListener = this
        headItems.add(withinMonth)

        val withinSixMonth = DetailHeadItem(this, getString(R.string.wx_clean_detail_within_half_a_year))
        withinSixMonth.changeListener = this
        headItems.add(withinSixMonth)

        val outOfDate = DetailHeadItem(this, getString(R.string.wx_clean_detail_half_a_year_ago))
        outOfDate.changeListener = this
        headItems.add(outOfDate)

        // Iterates a snapshot copy of the repository list and keeps only entries whose type equals
        // fileType.
        ArrayList(FileTypeRepository.allFiles).forEach { file ->
            if (file.type == fileType) {
                fileInfos.add(file)
            }
        }
        // Shows the empty view but does not return, so the rest of setup still runs with empty
        // groups.
        if (fileInfos.isEmpty()) {
            showEmptyState()
        }
        // Files are grouped by age in seconds: up to 7 days, 30 days, 182 days, older
        when (fileType) {
            // Types 1 and 2 become DetailImageItem cells. For example, a file modified 10 days ago
            // has 864000 elapsed seconds, more than 604800 but not above 2592000, so it lands in
            // the within-a-month group.
            1, 2 -> {
                StringDecoder.decode("")
                StringDecoder.decode("")
                fileInfos.forEach { file ->
                    val elapsedTime = (System.currentTimeMillis() - file.lastModified) / 1000
                    if (elapsedTime <= 604800L) {
                        withinWeek.addItem(DetailImageItem(this, file))
                    } else if (elapsedTime <= 2592000L) {
                        withinMonth.addItem(DetailImageItem(this, file))
                    } else if (elapsedTime <= 15724800L) {
                        withinSixMonth.addItem(DetailImageItem(this, file))
                    } else {
                        outOfDate.addItem(DetailImageItem(this, file))
                    }

                }
            }
            // Types 3, 4 and 6 become DetailFileItem rows using the same age thresholds.
            3, 4, 6 -> {
                StringDecoder.decode("")
                StringDecoder.decode("")
                fileInfos.forEach { file ->
                    val elapsedTime = (System.currentTimeMillis() - file.lastModified) / 1000
                    if (elapsedTime <= 604800L) {
                        withinWeek.addItem(DetailFileItem(this, file))
                    } else if (elapsedTime <= 2592000L) {
                        withinMonth.addItem(DetailFileItem(this, file))
                    } else if (elapsedTime <= 15724800L) {
                        withinSixMonth.addItem(DetailFileItem(this, file))
                    } else {
                        outOfDate.addItem(DetailFileItem(this, file))
                    }
                }
            }
        }

        withinWeek.sortBySize()
        withinMonth.sortBySize()
        withinSixMonth.sortBySize()
        outOfDate.sortBySize()

        // The adapter takes the group items directly as its top-level data.
        adapter = FlexibleAdapter<IFlexible<*>>(headItems as List<IFlexible<*>>)
        val layoutManager = SmoothScrollGridLayoutManager(this, 3)
        // Group headers and file rows take all 3 spans, so they fill a row; image items take 1
        // span, giving three images per row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = adapter.getItem(position)
                if (item is DetailHeadItem || item is DetailFileItem) {
                    return 3
                }
                return 1
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null

        // Only the oldest group is set expanded here, before the data set is pushed again so the
        // refresh reflects that flag.
        outOfDate.expanded = true
        adapter.updateDataSet(headItems as List<IFlexible<*>>, false)

        // Reads the current select-all state: state 1 checks every group, any other state unchecks
        // every group; then the adapter is refreshed and onDataChanged recomputes the button and
        // select-all state.
        findViewById<View>(R.id.all_check_container).setOnClickListener {
            val state = selectAllView.state
            if (state == 1) {
                headItems.forEach {
                    it.setAllChecked(true)
                }
            } else {
                headItems.forEach {
                    it.setAllChecked(false)
                }
            }
            adapter.updateDataSet(headItems as List<IFlexible<*>>, false)
            onDataChanged()
        }

        deleteButton.setOnClickListener {
            showDeleteDialog()
        }
        updateButtonState()
    }

    /**
     * The home button finishes the activity, but the item is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Walks permissions with their index so each grant result is matched to its permission;
     * deletion runs once on the first grant that matches both the permission and request code, and
     * a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissions.forEachIndexed { index, it ->
            if (StringDecoder.decode("") == it && requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                deleteSelectedFiles()
                return
            }
        }
    }

    /**
     * Removes every item whose selectState is 0, the same state updateButtonState counts as
     * selected.
     */
    private fun deleteSelectedFiles() {
        // Collects paths of type 1 and 2 files, which are handed to JunkCache afterwards instead
        // of being deleted here.
        val recoverDeletedFiles = ArrayList<String>()
        headItems.forEach {
            var hasChanged = false
            // Iterates a copy so removing from it.items inside the loop does not disturb the
            // iteration.
            val entityItems = ArrayList<DetailEntityItem>(it.items)
            entityItems.forEach { item ->
                if (item.selectState == 0) {
                    val file = File(item.fileTypeInfo.path)
                    when (item.fileTypeInfo.type) {
                        // These types are moved to the recoverable list instead of being deleted
                        1, 2 -> {
                            item.fileTypeInfo.updatePath(file.path)
                            item.fileTypeInfo.lastModified = System.currentTimeMillis()
                            FileTypeRepository.recoverableFiles.add(item.fileTypeInfo)
                            FileTypeRepository.allFiles.remove(item.fileTypeInfo)
                            recoverDeletedFiles.add(item.fileTypeInfo.path)
                        }
                        else -> {
                            // Other types are deleted from disk and also added to
                            // recoverableFiles.
                            file.delete()
                            FileTypeRepository.recoverableFiles.add(item.fileTypeInfo)
                        }
                    }
                    FileTypeRepository.allFiles.remove(item.fileTypeInfo)
                    hasChanged = it.items.remove(item)
                    // The group total shrinks only when the item was really removed from that
                    // group.
                    if (hasChanged) {
                        it.totalSize -= item.fileTypeInfo.size
                    }
                    fileInfos.remove(item.fileTypeInfo)
                }
            }
            // A group left with no items is collapsed.
            if (it.items.isEmpty()) {
                it.expanded = false
            }
        }
        if (fileInfos.isEmpty()) {
            showEmptyState()
        }
        // JunkCache is updated on a new thread, while the adapter refresh and button update below
        // run right away without waiting for it.
        Thread(Runnable {
            deleteFiles(recoverDeletedFiles)
        }).start()
        adapter.updateDataSet(headItems as List<IFlexible<*>>, false)
        updateButtonState()
        // Stores the current time under CleanTimeRecorder.KEY_LAST_CLEAN_TIME after each removal.
        val now = System.currentTimeMillis()
        with(CleanTimeRecorder.prefs) {
            putLong(CleanTimeRecorder.KEY_LAST_CLEAN_TIME, now)
        }
    }

    /**
     * Replaces the list and the delete button area with the empty view; nothing here makes them
     * visible again.
     */
    private fun showEmptyState() {
        emptyContainer.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        deleteButtonContainer.visibility = View.GONE
    }

    /**
     * Called by the groups when a selection changes: refreshes all rows and recomputes the button
     * and select-all state.
     */
    override fun onDataChanged() {
        adapter.notifyDataSetChanged()
        updateButtonState()
    }

    /**
     * Sums sizes of items with selectState 0 across all groups and counts groups whose selection
     * state is not 1. Zero such groups sets select-all to 1, all four sets it to 0, anything
     * between sets 2.
     */
    private fun updateButtonState() {
        var totalSelectedSize = 0L
        var unselectedCount = 0
        headItems.forEach { parent ->
            var subSum = 0L
            parent.items.forEach {
                if (it.selectState == 0) {
                    subSum += it.fileTypeInfo.size
                }
            }
            totalSelectedSize += subSum
            if (parent.getSelectionState() != 1) {
                unselectedCount += 1
            }
        }

        if (unselectedCount == 0) {
            selectAllView.state = 1
        } else if(unselectedCount == headItems.size) {
            selectAllView.state = 0
        } else {
            selectAllView.state = 2
        }

        when (fileType) {
            1 -> {
                deleteButton.text = getString(R.string.space_clean_detail_video_button_title, FileSizeFormatter.format(totalSelectedSize, true))
            }
            2 -> {
                deleteButton.text = getString(R.string.space_clean_detail_image_button_title, FileSizeFormatter.format(totalSelectedSize, true))
            }
            3 -> {
                deleteButton.text = getString(R.string.space_clean_detail_audio_button_title, FileSizeFormatter.format(totalSelectedSize, true))
            }
            4 -> {
                deleteButton.text = getString(R.string.space_clean_detail_doc_button_title, FileSizeFormatter.format(totalSelectedSize, true))
            }
            6 -> {
                deleteButton.text = getString(R.string.space_clean_detail_file_button_title, FileSizeFormatter.format(totalSelectedSize, true))
            }
        }
        // Any selected size above zero, e.g. 3 MB plus 2 MB giving 5 MB, turns the button green,
        // shows its shadow and enables it; zero greys it out and disables it.
        if (totalSelectedSize > 0) {
            deleteButton.setTextColor(ContextCompat.getColor(this, R.color.white_color))
            deleteButton.setBackgroundResource(R.drawable.primary_button_green)
            buttonShadowView.visibility = View.VISIBLE
            deleteButton.isEnabled = true
        } else {
            deleteButton.setTextColor(ContextCompat.getColor(this, R.color.black_36_transparent))
            deleteButton.setBackgroundResource(R.drawable.primary_button_gray)
            buttonShadowView.visibility = View.GONE
            deleteButton.isEnabled = false
        }
    }

    /**
     * Builds the confirmation dialog; types 1 and 2 get the can-recover warning, matching the
     * branch in deleteSelectedFiles, and all others the cannot-recover warning.
     */
    private fun showDeleteDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_photos, null)
        val textView = view.findViewById<TextView>(R.id.content_text_view)
        if (fileType == 1 || fileType == 2) {
            textView.text = getString(R.string.space_clean_dialog_warning_can_recover_text)
        } else {
            textView.text = getString(R.string.space_clean_dialog_warning_can_not_recover_text)
        }
        view.findViewById<View>(R.id.cancel_button).setOnClickListener(onCancelClick)
        view.findViewById<View>(R.id.ok_button).setOnClickListener(onDeleteClick)
        val alertDialog = AlertDialog.Builder(this, R.style.custom_dialog).setView(view).setCancelable(true).create()
        setDialog(alertDialog)
        // The window is sized to the screen width minus dpToPx(48) and a fixed dpToPx(216) height.
        alertDialog.window?.setLayout(ScreenUtils.screenWidth() - DensityUtils.dpToPx(48), DensityUtils.dpToPx(216))
    }

    /**
     * Closes the dialog, then asks for the permission only when it is not granted on API 23 or
     * newer; when it is granted, or on older versions, deletion runs at once.
     */
    private val onDeleteClick = View.OnClickListener {
        dismissDialog()
        if (ContextCompat.checkSelfPermission(this, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(StringDecoder.decode("")), PERMISSION_WRITE_EXTERNAL_STORAGE)
        } else {
            deleteSelectedFiles()
        }
    }

    /**
     * Closes the dialog and leaves the selection unchanged.
     */
    private val onCancelClick = View.OnClickListener {
        dismissDialog()
    }
}

/**
 * Hands the collected paths to JunkCache.removeFiles; deleteSelectedFiles calls it on a worker
 * thread.
 */
private fun deleteFiles(files: ArrayList<String>) {
    JunkCache.removeFiles(files)
}
