/*
 * Scans one app's junk files for the chosen clean type, groups them into list rows, and deletes
 * the checked ones before opening a completion page. onCreate reads the clean type from the intent
 * and builds the cleanItem row. For types other than 2 it also builds fixed media rows. It then
 * either starts the scan or first asks for a permission. The AppJunkTask listener routes each
 * found AppJunkInfo: placeholder entries go into per-package categories under cleanItem, and
 * others go into media or external rows by package name and file extension, while totalSize and
 * the size labels grow. startClean sums the checked categories, records sizes in preferences,
 * slides the first row out, opens the done page and deletes the files on a background thread.
 * items, adapter and totalSize are shared by all of these steps, and onResume reconciles them with
 * JunkCleaner.pendingDeletes.
 */
package com.oh.app.cleanmastermodules.specialclean.home

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import common.app.module.core.CategoryListener
import common.app.module.core.FlexibleItem
import common.app.module.core.ReleasableItem
import common.app.module.core.PreferenceStore
import common.app.module.core.CubicBezierInterpolator
import common.app.module.core.FileSizeFormatter
import common.app.module.core.StringHelper
import common.app.module.core.StatusBarHelper
import common.app.module.core.CleanConfig
import common.app.module.core.FileDeleter
import common.app.module.core.JunkCleaner
import common.app.module.core.OnChangeListener
import common.app.module.core.EventLogger

import com.oh.app.R
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.utils.FadeInItemAnimator
import com.oh.app.view.BottomButtonLayout
import com.oh.clean.api.AppJunkTask
import com.oh.clean.api.TaskHelper
import com.oh.clean.data.AppJunkInfo
import com.oh.device.utils.MimeUtils
import com.oh.framework.app.base.BaseAppCompatActivity

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.io.File
import java.util.Locale

import kotlin.jvm.internal.Ref

class SpecialCleanActivity : BaseAppCompatActivity() {
    /**
     * These helpers take the activity as an argument and read its private fields directly. Every
     * caller here invokes them on the main thread, except deleteFiles, which runs on a worker
     * thread.
     */
    companion object {
        init {
            StringHelper.decode("")
        }

        @JvmField
        val EXTRA_CLEAN_TYPE = StringHelper.decode("")

        /**
         * Finds the category whose title equals the junk's package name, or creates a checked one
         * with a CategoryListener bound to cleanItem. It then appends the junk unless that
         * category already holds a file with the same name. Example: infos for package P with
         * files a (2 MB) and b (3 MB) give one category P of 5 MB, and a repeated a is skipped,
         * leaving the size at 5 MB.
         */
        private fun addJunkInfo(activity: SpecialCleanActivity, junkInfo: AppJunkInfo) {
            var parent: CategoryItem? = null
            val categories = activity.cleanItem.categories
            // The loop has no break, so if several categories share the title, the last one is
            // used.
            for (c in categories) {
                if (TextUtils.equals(c.title, junkInfo.packageName)) {
                    parent = c
                }
            }
            if (parent == null) {
                parent = CategoryItem(activity, junkInfo.packageName)
                parent.checked = true
                activity.cleanItem.categories.add(parent)
                parent.listener = CategoryListener(activity.cleanItem)
            }
            // A duplicate file name returns here, before the category's size is increased.
            for (ji in parent!!.junkInfos) {
                if (TextUtils.equals(ji.fileName, junkInfo.fileName)) return
            }
            parent.junkInfos.add(junkInfo)
            parent.size += junkInfo.size
        }

        /**
         * Runs as the end action of the slide animation, so the cleanItem row leaves the list only
         * after its view has moved off screen.
         */
        private fun removeCleanItem(activity: SpecialCleanActivity) {
            activity.items.remove(activity.cleanItem)
            activity.adapter.updateDataSet(activity.items, false)
        }

        /**
         * Returns without removing the row if there is no layout manager or position 0 is not
         * currently laid out. Otherwise it moves that view left by its full width over 200 ms.
         */
        private fun slideOutFirstItem(activity: SpecialCleanActivity) {
            val layoutManager = activity.recyclerView.layoutManager
            layoutManager ?: return
            val viewToRemove = layoutManager.findViewByPosition(0) ?: return
            ViewCompat.animate(viewToRemove)
                    .translationX(-viewToRemove.width.toFloat())
                    .setDuration(200)
                    .setInterpolator(CubicBezierInterpolator(0.4f, 0f, 0.2f, 1f))
                    .withEndAction {
                        removeCleanItem(activity)
                    }
                    .start()
        }

        /**
         * A finishing activity is skipped, so a delayed post that runs after the user left
         * launches nothing. The cleaned byte count is read from the LongRef that startClean
         * filled.
         */
        private fun openDonePage(activity: SpecialCleanActivity, cleanedSize: Ref.LongRef, title: String) {
            if (activity.isFinishing) {
                return
            }
            val param = DonePageUtils.DoneParam().apply {
                this.title = activity.toolbar.title.toString()
                this.description = activity.getString(R.string.special_clean_done_subtitle)
                size = cleanedSize.element
            }
            DonePageUtils.startPreActivity(activity, param, title)
            activity.finish()
        }

        /**
         * Empty paths are skipped before a File is built. This runs on the thread started in
         * startClean, so it must not touch views.
         */
        private fun deleteFiles(junkFiles: ArrayList<String>) {
            for (file in junkFiles) {
                if (file.isEmpty()) continue
                FileDeleter.delete(File(file))
            }
        }

        /**
         * Returning true consumes every touch on the touch view while a scan runs. Once onFinished
         * clears isScanning, events pass on.
         */
        private fun shouldBlockTouch(activity: SpecialCleanActivity, v: View, event: MotionEvent): Boolean {
            return activity.isScanning
        }

        /**
         * On API 23 and later, a missing permission is requested with code 0, and
         * onRequestPermissionsResult calls startClean once it is granted. Otherwise the clean
         * starts at once.
         */
        private fun onFlashButtonClick(activity: SpecialCleanActivity, v: View) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, StringHelper.decode("")) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(arrayOf(StringHelper.decode("")), 0)
            } else {
                activity.startClean()
            }
        }
    }

    /**
     * Prefix for the logged event names. It is also handed to every media and external row, and
     * onCreate sets it per clean type.
     */
    private var subtitle: String = ""
    /**
     * 1, 2, or any other value selects the texts, scan category and preference keys. Type 2 also
     * skips the fixed media rows.
     */
    private var cleanType = 0
    /**
     * First list row. Its checked categories are the only source of what startClean deletes.
     */
    private lateinit var cleanItem: CleanItem
    /**
     * These fixed rows stay null when cleanType is 2, which is why onJunkFound routes to them with
     * safe calls.
     */
    private var videoItem: ExternalItem? = null
    private var audioItem: CommItem? = null
    private var imageItem: CommItem? = null
    private var saveFileItem: CommItem? = null
    private var emojiItem: CommItem? = null
    /**
     * True from startScan until the end of onFinished. shouldBlockTouch reads it.
     */
    private var isScanning = false
    /**
     * The task posts its callbacks through a main-looper handler, so the listener can touch views
     * directly. onDestroy cancels it.
     */
    private val junkTask = AppJunkTask(Handler(Looper.getMainLooper()))
    /**
     * Backing list for the adapter. Rows are inserted into it during the scan, and each
     * updateDataSet call passes this same list.
     */
    private val items = arrayListOf<FlexibleItem<*>>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FlexibleAdapter<FlexibleItem<*>>
    private lateinit var bottomButtonLayout: BottomButtonLayout
    private lateinit var sizeLabel: TextView
    private lateinit var sizeUnitLabel: TextView
    /**
     * Bytes found, shown in the size labels. It grows per junk entry during the scan and is
     * recomputed from the row totals after deletions.
     */
    private var totalSize = 0L
    /**
     * Schedules the slide-out and the done page after a clean.
     */
    private val handler = Handler()
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_clean_home)

        // A missing intent or extra both fall back to type 1.
        cleanType = intent?.getIntExtra(EXTRA_CLEAN_TYPE, 1) ?: 1
        val statusBar = StatusBarHelper.attach(this)
        statusBar.setTransparent()
        statusBar.setColor(ContextCompat.getColor(this, R.color.primary_green))
        statusBar.show()
        // Top padding equal to the status bar height keeps content below the transparent bar.
        findViewById<View>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val logoView = findViewById<AppCompatImageView>(R.id.logo_image_view)
        val tipLabel = findViewById<TextView>(R.id.tip_label)
        when (cleanType) {
            1 -> {
                subtitle = StringHelper.decode("")
                toolbar.title = getString(R.string.special_clean_main_toolbar_title_qq)
                tipLabel.text = getString(R.string.special_clean_main_clean_tip_qq)
                logoView.setImageResource(R.drawable.svg_special_clean_qq_logo)
            }
            2 -> {
                subtitle = StringHelper.decode("")
                toolbar.title = getString(R.string.special_clean_main_toolbar_title_short_video)
                tipLabel.text = getString(R.string.special_clean_main_clean_tip_short_video)
                logoView.setImageResource(R.drawable.svg_special_clean_short_video)
            }
            else -> {
                subtitle = StringHelper.decode("")
                toolbar.title = getString(R.string.wx_clean_main_toolbar_title)
                tipLabel.text = getString(R.string.wx_clean_main_clean_tip)
                logoView.setImageResource(R.drawable.svg_special_clean_wx_logo)
                // Only a matching launch source logs an event here, and which event depends on the
                // source kind. Any other kind logs nothing.
                val launchSource = intent.getStringExtra(StringHelper.decode(""))
                        ?: ""
                if (launchSource == StringHelper.decode("")) {
                    val sourceId = intent.getStringExtra(StringHelper.decode(""))
                            ?: StringHelper.decode("")
                    val sourceKind = intent.getStringExtra(StringHelper.decode(""))
                            ?: ""
                    when (sourceKind) {
                        StringHelper.decode("") -> {
                            EventLogger.logEvent(StringHelper.decode(""),
                                    StringHelper.decode(""),
                                    StringHelper.decode(""),
                                    StringHelper.decode(""),
                                    Build.BRAND,
                                    StringHelper.decode(""), sourceId)
                        }
                        StringHelper.decode("") -> {
                            EventLogger.logEvent(StringHelper.decode(""),
                                    StringHelper.decode(""),
                                    StringHelper.decode(""),
                                    StringHelper.decode(""),
                                    Build.BRAND,
                                    StringHelper.decode(""),
                                    sourceId)
                        }
                    }
                }
            }
        }
        sizeLabel = findViewById(R.id.size_label)
        sizeUnitLabel = findViewById(R.id.size_unit_label)
        adapter = FlexibleAdapter<FlexibleItem<*>>(items)
        // Header text for the cleanItem row, chosen per clean type.
        val header: String = when (cleanType) {
            1 -> getString(R.string.qq_clean_safe_clean_subtitle)
            2 -> getString(R.string.short_video_clean_safe_clean_subtitle)
            else -> getString(R.string.wx_clean_safe_clean_subtitle)
        }

        cleanItem = CleanItem(this, header).apply {
            // Fires when a category's state changes in the row, so the list and the button's
            // checked size stay in step.
            listener = object : OnChangeListener {
                override fun onChange() {
                    adapter.updateDataSet(items, false)
                    updateBottomButton()
                }
            }
        }

        items.add(cleanItem)
        // Type codes 1 to 5 distinguish the fixed rows. The emoji row comes last, so its bottom
        // divider is hidden.
        if (cleanType != 2) {
            videoItem = ExternalItem(this, 1, getString(R.string.wx_clean_video_title), toolbar.title.toString(), subtitle)
            items.add(videoItem!!)
            imageItem = CommItem(this, 3, getString(R.string.wx_clean_image_title), toolbar.title.toString(), subtitle)
            items.add(imageItem!!)
            audioItem = CommItem(this, 2, getString(R.string.wx_clean_audio_title), toolbar.title.toString(), subtitle)
            items.add(audioItem!!)
            saveFileItem = CommItem(this, 4, getString(R.string.wx_clean_save_file_title), toolbar.title.toString(), subtitle)
            items.add(saveFileItem!!)
            emojiItem = CommItem(this, 5, getString(R.string.wx_clean_emoji_title), toolbar.title.toString(), subtitle)
            emojiItem!!.bottomLineHidden = true
            items.add(emojiItem!!)
        }
        adapter.updateDataSet(items, false)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = FadeInItemAnimator()

        bottomButtonLayout = findViewById(R.id.bottom_button_layout)
        // Routing through the helper re-checks the permission before every clean.
        bottomButtonLayout.flashButton.setOnClickListener { onFlashButtonClick(this, it) }
        val touchView = findViewById<View>(R.id.touch_view)
        touchView.setOnTouchListener { v, event ->
            shouldBlockTouch(this, v, event)
        }
        // Sets the button from cleanItem's current checked size before any scan result arrives.
        updateBottomButton()
        // The scan starts now, or later from onRequestPermissionsResult if the permission must
        // first be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, StringHelper.decode("")) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(StringHelper.decode("")), 0)
        } else {
            startScan()
        }
        EventLogger.logEvent(subtitle + StringHelper.decode(""), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stop the running scan and drop its pending callbacks
        junkTask.isCanceled = true
        junkTask.handler.removeCallbacksAndMessages(null)
        // The job is read into a local and the field cleared, so the lambda keeps the handle.
        // TaskHelper runs the cancel call.
        val taskHandle = junkTask.job
        junkTask.job = null
        if (taskHandle != null) {
            TaskHelper.execute { taskHandle.cancel() }
        }
        // Rows that implement ReleasableItem get a release call when the screen goes away.
        adapter.currentItems.forEach {
            if (it is ReleasableItem) {
                it.release()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow finishes the screen, but the call still passes on to super.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both requests use code 0, so results are matched by permission name. Denied entries are
     * skipped, and a matching name either starts the scan and stops the loop, or starts the clean.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for ((index, perm) in permissions.withIndex()) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) continue
            if (StringHelper.decode("") == perm) {
                startScan()
                break
            }
            if (StringHelper.decode("") == perm) startClean()
        }
    }

    /**
     * Entries queued in JunkCleaner.pendingDeletes are copied, and the queue is cleared. Each one
     * is then removed from the external and media rows, and a row's size drops only when a removal
     * actually happened. Example: pending entries of 3 MB and 5 MB both found in one row lower its
     * totalSize by 8 MB. The categories under cleanItem are not touched here.
     */
    override fun onResume() {
        super.onResume()
        // Copying first means clearing the shared queue cannot disturb the loop below.
        val newDeleted = ArrayList(JunkCleaner.pendingDeletes)
        if (newDeleted.isEmpty()) return
        JunkCleaner.pendingDeletes.clear()
        newDeleted.forEach { toDel ->
            adapter.currentItems.forEach {
                when (it) {
                    is ExternalItem -> {
                        if (it.junkInfos.remove(toDel)) {
                            it.totalSize -= toDel.size
                        }
                    }
                    is CommItem -> {
                        if (it.junkInfos.remove(toDel)) {
                            it.totalSize -= toDel.size
                        }
                    }
                }
            }
        }
        adapter.updateDataSet(items, false)
        recalculateTotalSize()
        updateSizeLabel()
    }

    /**
     * Expects the formatted size as a number and a unit separated by one space, for example 12.3
     * MB giving 12.3 and MB. Any other shape leaves both labels unchanged.
     */
    private fun updateSizeLabel() {
        val formattedSize = FileSizeFormatter.format(totalSize, true)
        val strings = formattedSize.split(" ")
        if (strings.size == 2) {
            sizeLabel.text = strings[0]
            sizeUnitLabel.text = strings[1]
        }
    }

    /**
     * Records the start time, blocks touches, then starts the task for the type's category. Found
     * entries arrive in onJunkFound, and completion arrives in onFinished.
     */
    private fun startScan() {
        val startTime = System.currentTimeMillis()
        isScanning = true
        val callback = object : AppJunkTask.Listener() {
            // Stores cleanItem's found size under the type's key and sorts the categories with
            // CleanItem.compareBySize. It then clears the loading and scanning flags on every row
            // that exists and refreshes the list and button.
            override fun onFinished() {
                StringHelper.decode("")
                StringHelper.decode("") + FileSizeFormatter.format(totalSize, true)
                when (cleanType) {
                    1 -> PreferenceStore.getStore(CleanConfig.prefName).putLong(CleanConfig.qqCleanedKey, cleanItem.totalSize)
                    2 -> PreferenceStore.getStore(CleanConfig.prefName).putLong(CleanConfig.shortVideoCleanedKey, cleanItem.totalSize)
                    else -> PreferenceStore.getStore(CleanConfig.prefName).putLong(CleanConfig.wxCleanedKey, cleanItem.totalSize)
                }
                updateSizeLabel()
                cleanItem.categories.sortWith(Comparator { first, second -> CleanItem.compareBySize(first, second) })
                cleanItem.loading = false
                if (videoItem != null) videoItem!!.scanning = false
                if (audioItem != null) audioItem!!.scanning = false
                if (imageItem != null) imageItem!!.scanning = false
                if (saveFileItem != null) saveFileItem!!.scanning = false
                if (emojiItem != null) emojiItem!!.scanning = false
                adapter.updateDataSet(items, false)
                updateBottomButton()
                // Cleared last, so touches stay blocked until the refreshed list and button are in
                // place.
                isScanning = false

                // The duration picks one of five events using thresholds of 1, 10, 20 and 100
                // seconds. For example, 15000 ms lands in the third.
                val duration = System.currentTimeMillis() - startTime
                val event = when {
                    duration < 1000L -> StringHelper.decode("")
                    duration < 10000L -> StringHelper.decode("")
                    duration < 20000L -> StringHelper.decode("")
                    duration < 100000L -> StringHelper.decode("")
                    else -> StringHelper.decode("")
                }
                EventLogger.logEvent(subtitle + StringHelper.decode(""), StringHelper.decode(""), event)
            }

            // Sizes of zero or below are ignored. Placeholder entries go to cleanItem's categories
            // and return early. Other entries are routed by package name, and unknown names return
            // before totalSize grows.
            override fun onJunkFound(info: AppJunkInfo) {
                if (info.size <= 0) {
                    return
                }
                StringHelper.decode(""); StringHelper.decode("") + info.fileName
                if (info.isPlaceholder) {
                    addJunkInfo(this@SpecialCleanActivity, info)
                    totalSize += info.size
                    updateSizeLabel()
                    return
                }
                when (info.packageName) {
                    StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode("") -> videoItem?.addJunkInfo(info)
                    StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode("") -> imageItem?.addJunkInfo(info)
                    StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode("") -> {
                        // Sort by file extension; files without one count as saved files
                        val split = info.fileName.split(StringHelper.decode(""))
                        // A single segment means the name has no separator, so the whole file
                        // counts as a saved file.
                        if (split.size <= 1) {
                            saveFileItem?.addJunkInfo(info)
                        } else {
                            // The last segment is lowercased with a fixed locale, so extension
                            // matching does not depend on the device language. For example,
                            // segments a, b, MP4 are checked as mp4.
                            val ext = split[split.size - 1].lowercase(Locale.ENGLISH)
                            when {
                                MimeUtils.videoExtensions.contains(ext) -> videoItem?.addJunkInfo(info)
                                MimeUtils.imageExtensions.contains(ext) -> imageItem?.addJunkInfo(info)
                                MimeUtils.audioExtensions.contains(ext) -> audioItem?.addJunkInfo(info)
                                else -> saveFileItem?.addJunkInfo(info)
                            }
                        }
                    }
                    StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode("") -> emojiItem?.addJunkInfo(info)
                    StringHelper.decode("") -> audioItem?.addJunkInfo(info)
                    StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode("") -> {
                        // Reuses an existing external row with the same title, or the last one if
                        // several match.
                        var externalItem: ExternalItem? = null
                        items.forEach {
                            if (it is ExternalItem && info.title == it.title) {
                                externalItem = it
                            }
                        }
                        if (externalItem == null) {
                            // Type code 7 is used when info.type matches, and 6 otherwise.
                            externalItem = if (info.type == StringHelper.decode("")) {
                                ExternalItem(this@SpecialCleanActivity, 7, info.title, toolbar.title.toString(), subtitle)
                            } else {
                                ExternalItem(this@SpecialCleanActivity, 6, info.title, toolbar.title.toString(), subtitle)
                            }
                            // A row created mid-scan already holds data, so it is not shown as
                            // scanning.
                            externalItem!!.scanning = false
                            // Insert after the last external item whose title sorts before this one
                            var lastIndex = -1
                            // lastIndex ends at the highest index whose title compares lower than
                            // the new title. For rows B then D and a new title C, C goes right
                            // after B. If no title is lower, the row is appended. The adapter sees
                            // the row at its next updateDataSet.
                            items.forEachIndexed { index, flexibleItem ->
                                if (flexibleItem is ExternalItem && info.title > flexibleItem.title) {
                                    lastIndex = index
                                }
                            }
                            if (lastIndex != -1) {
                                items.add(lastIndex + 1, externalItem!!)
                            } else {
                                items.add(externalItem!!)
                            }
                        }
                        externalItem!!.addJunkInfo(info)
                    }
                    else -> return
                }
                // Reached by every routed non-placeholder entry, even when the target row is null
                // for type 2.
                totalSize += info.size
                updateSizeLabel()
            }
        }
        when (cleanType) {
            1 -> junkTask.start(AppJunkTask.CATEGORY_QQ, callback)
            2 -> junkTask.start(AppJunkTask.CATEGORY_SHORT_VIDEO, callback)
            else -> junkTask.start(AppJunkTask.CATEGORY_WX, callback)
        }
    }

    /**
     * The button is positive only when more than zero bytes are checked, and its text shows that
     * checked size.
     */
    private fun updateBottomButton() {
        val checked = cleanItem.checkedSize
        bottomButtonLayout.isPositive = checked > 0L
        bottomButtonLayout.flashButton.text = getString(R.string.wx_clean_delete_junk_action, FileSizeFormatter.format(cleanItem.checkedSize, true))
    }

    /**
     * Sums the checked categories into a LongRef that the delayed done-page post reads, and
     * collects their file names. With nothing checked, only the event below is logged. Example:
     * checked categories of 40 MB and 60 MB store 100 MB under the type's size key and add 100 MB
     * to the running total.
     */
    private fun startClean() {
        val cleanedSize = Ref.LongRef()
        val junkFiles = ArrayList<String>()
        this.cleanItem.categories.forEach {
            if (it.checked) {
                cleanedSize.element += it.size
                it.junkInfos.forEach { ji ->
                    junkFiles.add(ji.fileName)
                }
            }
        }
        if (cleanedSize.element > 0L) {
            when (cleanType) {
                1 -> {
                    PreferenceStore.getStore(CleanConfig.prefName).let {
                        it.putLong(CleanConfig.qqSizeKey, cleanedSize.element)
                        // The per-type key is overwritten with this clean's size, while the shared
                        // total accumulates across cleans.
                        it.putLong(CleanConfig.totalKey, it.getLong(CleanConfig.totalKey, 0) + cleanedSize.element)
                    }
                }
                2 -> {
                    PreferenceStore.getStore(CleanConfig.prefName).let {
                        it.putLong(CleanConfig.shortVideoSizeKey, cleanedSize.element)
                        it.putLong(CleanConfig.totalKey, it.getLong(CleanConfig.totalKey, 0) + cleanedSize.element)
                    }
                }
                else -> {
                    PreferenceStore.getStore(CleanConfig.prefName).let {
                        it.putLong(CleanConfig.wxSizeKey, cleanedSize.element)
                        it.putLong(CleanConfig.totalKey, it.getLong(CleanConfig.totalKey, 0) + cleanedSize.element)
                    }
                }
            }
            // The row is collapsed before it slides out, and the refresh lets the list lay out the
            // collapsed height.
            cleanItem.expanded = false
            adapter.updateDataSet(items, false)
            recalculateTotalSize()
            updateSizeLabel()
            updateBottomButton()
            val title = when (cleanType) {
                1 -> StringHelper.decode("")
                2 -> StringHelper.decode("")
                else -> StringHelper.decode("")
            }
            // The slide starts 300 ms after the collapse and lasts 200 ms, so it ends around 500
            // ms, when the done page opens.
            handler.postDelayed({
                slideOutFirstItem(this)
            }, 300)
            handler.postDelayed({
                openDonePage(this, cleanedSize, title)
            }, 500)
            // Deletion runs on its own thread from a list of names built above, so the main thread
            // stays free and no rows are read there.
            Thread {
                deleteFiles(junkFiles)
            }.start()
        }
        // The cleaned bytes pick one of five events. The last factor is Long, so 5000 * 1024 *
        // 1024L is 5242880000 without Int overflow, and a clean of zero bytes falls in the first
        // bucket.
        val event = when {
            cleanedSize.element <= 100 * 1024 * 1024L -> StringHelper.decode("")
            cleanedSize.element <= 500 * 1024 * 1024L -> StringHelper.decode("")
            cleanedSize.element <= 1000 * 1024 * 1024L -> StringHelper.decode("")
            cleanedSize.element <= 5000 * 1024 * 1024L -> StringHelper.decode("")
            else -> StringHelper.decode("")
        }
        EventLogger.logEvent(subtitle + StringHelper.decode(""), StringHelper.decode(""), event)
    }

    /**
     * Rebuilds the total from the totalSize of CleanItem, CommItem and ExternalItem rows. Rows of
     * any other type add nothing.
     */
    private fun recalculateTotalSize() {
        totalSize = 0L
        items.forEach {
            when (it) {
                is CleanItem -> {
                    totalSize += it.totalSize
                }
                is CommItem -> {
                    totalSize += it.totalSize
                }
                is ExternalItem -> {
                    totalSize += it.totalSize
                }
            }
        }
    }
}
