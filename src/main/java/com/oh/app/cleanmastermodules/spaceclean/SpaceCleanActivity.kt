/*
 * Runs a storage-cleaning home screen with six category rows (video, picture, audio, document,
 * apps, infrequently used), a used-space progress view and a running total of scanned bytes.
 * onCreate builds the rows and the FlexibleAdapter list, then calls startScan once a storage
 * permission is held. startScan sets scanCount to 2 and launches a volume file scan and an app
 * storage task; each reports through its callback, and processScanFinished decrements scanCount so
 * rows leave their loading state only after both jobs have finished. Callbacks add results to the
 * row items and scannedSize, and UI refreshes are posted through the handler. onStart subtracts
 * entries listed in ScanResultCache.pendingInfos from the rows and the total, and onDestroy
 * cancels both jobs and clears that shared cache.
 */
package com.oh.app.cleanmastermodules.spaceclean

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import core.app.module.common.EventLogger
import core.app.module.common.FileSizeFormatter
import core.app.module.common.PreferenceStore
import core.app.module.common.ScanRecords
import core.app.module.common.ScanResultCache
import core.app.module.common.SpaceScanListener
import core.app.module.common.SpaceScanner
import core.app.module.common.StatusBarHelper
import core.app.module.common.StorageStats
import core.app.module.common.StringDecoder

import com.oh.app.R
import com.oh.app.cleanmastermodules.recyclebin.RecycleBinActivity
import com.oh.app.cleanmastermodules.spaceclean.home.HomeAppItem
import com.oh.app.cleanmastermodules.spaceclean.home.HomeImageItem
import com.oh.app.cleanmastermodules.spaceclean.home.HomeTextItem
import com.oh.app.cleanmastermodules.spaceclean.view.ProgressView
import com.oh.app.utils.FadeInItemAnimator
import com.oh.clean.api.AppInternalTask
import com.oh.clean.api.VolumeSpaceTask
import com.oh.clean.data.AppStorageInfo
import com.oh.clean.data.FileTypeInfo
import com.oh.framework.app.base.BaseAppCompatActivity

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible

import kotlin.jvm.internal.Ref

class SpaceCleanActivity : BaseAppCompatActivity() {

    /**
     * Number of scan jobs that have not yet reported completion; while it is above zero, touches
     * on touch_view are consumed and a repeat call to startScan returns early.
     */
    private var scanCount = 0

    private lateinit var sizeLabel: TextView
    private lateinit var unitLabel: TextView
    private lateinit var progressView: ProgressView
    private lateinit var storageInfoDescLabel: TextView
    private lateinit var adapter: FlexibleAdapter<IFlexible<*>>

    private lateinit var videoItem: HomeImageItem
    private lateinit var audioItem: HomeTextItem
    private lateinit var pictureItem: HomeImageItem
    private lateinit var documentItem: HomeTextItem
    private lateinit var appItem: HomeAppItem
    private lateinit var infrequentItem: HomeTextItem

    /**
     * Sum of the sizes of every file reported in the current scan, lowered in onStart by removed
     * entries; shown by updateSizeLabels and saved to preferences when the volume scan finishes.
     */
    private var scannedSize = 0L
    private val scanner = SpaceScanner()
    private val appTask = AppInternalTask(null)
    private val items = arrayListOf<IFlexible<*>>()
    /**
     * Created during construction with the no-argument constructor, so it is bound to the looper
     * of the thread that builds the activity; scan callbacks post UI work through it.
     */
    private val handler = Handler()
    /**
     * Time of the last posted label refresh, used to throttle refreshes to one per 200 ms.
     */
    private var lastUiUpdate: Long = 0L

    companion object {

        init {
            StringDecoder.decode("")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Module and action are read only when the launch extra matches one specific source, and
        // only two action values produce an event, each carrying the device brand and the module;
        // any other launch logs nothing here.
        val entryFrom = intent.getStringExtra(StringDecoder.decode("")) ?: ""
        if (entryFrom == StringDecoder.decode("")) {
            val module = intent.getStringExtra(StringDecoder.decode("")) ?: StringDecoder.decode("")
            val action = intent.getStringExtra(StringDecoder.decode("")) ?: ""
            if (action == StringDecoder.decode("")) {
                EventLogger.logEvent(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                    Build.BRAND, StringDecoder.decode(""), module)
            } else if (action == StringDecoder.decode("")) {
                EventLogger.logEvent(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                    Build.BRAND, StringDecoder.decode(""), module)
            }
        }

        setContentView(R.layout.activity_space_clean)
        StatusBarHelper.of(this).let {
            it.makeTransparent()
            it.applyLayout()
        }
        val rootView = findViewById<View>(R.id.root_view)
        // The status bar was made transparent, so the root view is padded by its height to keep
        // content below it.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.recycler_bin_text_view).setOnClickListener {
            startActivity(Intent(this, RecycleBinActivity::class.java))
        }
        sizeLabel = findViewById(R.id.size_label)
        unitLabel = findViewById(R.id.unit_label)
        progressView = findViewById(R.id.progress_view)
        storageInfoDescLabel = findViewById(R.id.storage_info_desc_label)
        // Returning true consumes the touch, so this view swallows touches while any scan job is
        // outstanding and lets them through once scanCount reaches zero.
        findViewById<View>(R.id.touch_view).setOnTouchListener { _, _ ->
            scanCount > 0
        }
        findViewById<View>(R.id.recycle_bin_view).setOnClickListener {
            startActivity(Intent(this, RecycleBinActivity::class.java))
            EventLogger.logEvent(StringDecoder.decode(""), null)
        }

        // Rows are added to items in display order, and each starts in its scanning state, so the
        // list shows loading rows even while the permission request is pending.
        videoItem = HomeImageItem(this, getString(R.string.space_clean_video), R.drawable.svg_space_home_video, getString(R.string.space_description_for_video)).also {
            it.scanning = true
            items.add(it)
        }
        pictureItem = HomeImageItem(this, getString(R.string.space_clean_picture), R.drawable.svg_space_home_picture, getString(R.string.space_description_for_image)).also {
            it.scanning = true
            items.add(it)
        }
        audioItem = HomeTextItem(this, getString(R.string.space_clean_audio), R.drawable.svg_space_home_audio, getString(R.string.space_description_for_audio)).also {
            it.scanning = true
            items.add(it)
        }
        documentItem = HomeTextItem(this, getString(R.string.space_clean_document), R.drawable.svg_space_home_document, getString(R.string.space_description_for_document)).also {
            it.scanning = true
            items.add(it)
        }
        // The app row tracks progress with loading rather than scanning, and startScan does not
        // set it again.
        appItem = HomeAppItem(this, getString(R.string.space_clean_app), R.drawable.svg_space_home_app).also {
            it.loading = true
            items.add(it)
        }
        infrequentItem = HomeTextItem(this, getString(R.string.space_clean_infrequent_used), R.drawable.svg_space_home_infrequent_used, getString(R.string.space_description_for_infrequent_used)).also {
            it.scanning = true
            items.add(it)
        }
        adapter = FlexibleAdapter(items)
        findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = SmoothScrollLinearLayoutManager(this)
            it.itemAnimator = FadeInItemAnimator()
            it.adapter = adapter
        }
        // A negative progress with no animation is shown until processScanFinished supplies the
        // real used-space percentage.
        progressView.setProgress(-1, false, null)

        // Runtime permissions do not exist below API level M, so the scan starts at once there;
        // otherwise it waits for onRequestPermissionsResult with request code 0.
        if (ContextCompat.checkSelfPermission(this, StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startScan()
        } else {
            requestPermissions(arrayOf(StringDecoder.decode("")), 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // stop the scanner and cancel its running volume scan, if any
        scanner.cancelled = true
        // This also drops the 60-second timeout posted in startScan, so it cannot fire after the
        // activity is gone.
        scanner.handler.removeCallbacksAndMessages(null)
        val runningTask = scanner.runningTask
        scanner.runningTask = null
        if (runningTask != null) {
            VolumeSpaceTask.cancel(runningTask)
        }
        appTask.cancel()
        // ScanResultCache is shared beyond this activity, so both lists are emptied here.
        ScanResultCache.pendingInfos.clear()
        ScanResultCache.scannedInfos.clear()
        // Only image rows still held by the adapter are flagged; text and app rows are left as
        // they are.
        for (item in adapter.currentItems) {
            if (item is HomeImageItem) {
                item.previewsDisabled = true
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button finishes the screen and logs an event, and the call still falls
        // through to the superclass result.
        if (item.itemId == android.R.id.home) {
            finish()
            EventLogger.logEvent(StringDecoder.decode(""), null)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The scan starts only if the watched permission appears in the result and was granted;
        // break stops after the first match. If it is denied, the rows stay in their scanning
        // state.
        for ((index, permission) in permissions.withIndex()) {
            if (StringDecoder.decode("") == permission && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                startScan()
                break
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Spaces are stripped from both sizes, so a value formatted as "12.3 GB" appears as
        // "12.3GB" in the description.
        val used = FileSizeFormatter.format(StorageStats.usedBytes(), true).replace(" ", "")
        val total = FileSizeFormatter.format(StorageStats.totalBytes(), true).replace(" ", "")
        storageInfoDescLabel.text = getString(R.string.space_clean_storage_info_desc, used, total)

        // The pending list is copied and then cleared, so each entry is subtracted once even
        // though onStart runs on every return to this screen.
        val deletedInfos = ArrayList(ScanResultCache.pendingInfos)
        ScanResultCache.pendingInfos.clear()
        if (deletedInfos.isNotEmpty()) {
            var deletedSize = 0L
            // Only image and text rows are checked, so the app row is never changed here. For a 5
            // MB entry found in the picture row, that row's total drops by 5 MB, deletedSize grows
            // by 5 MB, and scannedSize later drops by the same 5 MB; matching relies on
            // FileTypeInfo equality in remove.
            for (item in items) {
                if (item is HomeImageItem) {
                    deletedInfos.forEach {
                        val removed = item.fileInfos.remove(it)
                        if (removed) {
                            item.totalSize -= it.size
                        }
                        if (removed) {
                            deletedSize += it.size
                        }
                    }
                }
                if (item is HomeTextItem) {
                    deletedInfos.forEach {
                        if (item.fileInfos.remove(it)) {
                            item.totalSize -= it.size
                            deletedSize += it.size
                        }
                    }
                }
            }
            scannedSize -= deletedSize
            updateSizeLabels()
            adapter.updateDataSet(items, false)
        }
    }

    private fun startScan() {
        if (scanCount > 0) {
            return
        }

        System.currentTimeMillis()
        scannedSize = 0
        ScanResultCache.scannedInfos.clear()
        // Two completions are expected, one from the volume scan callback and one from the app
        // task callback, before processScanFinished treats the scan as done.
        scanCount = 2
        // Image rows are cleared field by field, while text rows use reset(); the app row drops
        // its list and total but keeps its loading flag.
        videoItem.let {
            it.fileInfos.clear()
            it.totalSize = 0
            it.scanning = true
        }
        audioItem.let {
            it.reset()
            it.scanning = true
        }
        pictureItem.let {
            it.fileInfos.clear()
            it.totalSize = 0
            it.scanning = true
        }
        documentItem.let {
            it.reset()
            it.scanning = true
        }
        infrequentItem.let {
            it.reset()
            it.scanning = true
        }
        appItem.let {
            it.appInfos.clear()
            it.totalSize = 0L
        }
        adapter.updateDataSet(items, false)

        val scanStartTime = System.currentTimeMillis()
        val callback = object : SpaceScanner.Callback {

            // Files are routed by type code to the matching row; code 5 or any other value still
            // counts toward scannedSize and the shared cache but joins no row.
            override fun onFileFound(info: FileTypeInfo) {
                StringDecoder.decode("")
                StringDecoder.decode("") + info
                ScanResultCache.scannedInfos.add(info)
                when (info.type) {
                    1 -> videoItem.addFileInfo(info)
                    2 -> pictureItem.addFileInfo(info)
                    3 -> audioItem.addFileInfo(info)
                    4 -> documentItem.addFileInfo(info)
                    6 -> infrequentItem.addFileInfo(info)
                }
                scannedSize += info.size
                val now = System.currentTimeMillis()
                // lastUiUpdate starts at 0, so the first file always refreshes. With files
                // arriving 150 ms and 250 ms after a refresh, only the second posts one, and sizes
                // found in between show at the next refresh or in onFinished.
                if (now - lastUiUpdate > 200L) {
                    lastUiUpdate = System.currentTimeMillis()
                    handler.post { updateSizeLabels() }
                }
            }

            override fun onFinished() {
                // The final total is stored before the UI work is posted.
                PreferenceStore.instance.getStore(ScanRecords.NAME).putLong(ScanRecords.KEY, scannedSize)
                handler.post {
                    updateSizeLabels()
                    processScanFinished()
                }

                // Integer division gives whole seconds, so a 15.8-second scan gives 15 and falls
                // in the bucket for 20 seconds or less.
                val costTime = (System.currentTimeMillis() - scanStartTime) / 1000
                EventLogger.logEvent(StringDecoder.decode(""), StringDecoder.decode(""), when {
                    costTime <= 1 -> StringDecoder.decode("")
                    costTime <= 10 -> StringDecoder.decode("")
                    costTime <= 20 -> StringDecoder.decode("")
                    costTime <= 100 -> StringDecoder.decode("")
                    else -> StringDecoder.decode("")
                })
            }
        }
        // start a volume scan only if none is running and the scanner is not cancelled; a fallback runs after 60 s
        if (!scanner.cancelled && scanner.runningTask == null) {
            // This flag is shared by the end runnable and the listener, both of which pass it to
            // the scanner together with the same callback.
            val finished = Ref.BooleanRef()
            val onScanEnd = Runnable { SpaceScanner.finishScan(scanner, finished, callback) }
            val listener = SpaceScanListener(scanner, finished, callback, onScanEnd)
            scanner.runningTask = listener
            VolumeSpaceTask.scan(onScanEnd, listener)
            // After 60 000 ms the same end runnable goes to SpaceScanner.onScanTimeout; onDestroy
            // removes this post.
            scanner.handler.postDelayed({ SpaceScanner.onScanTimeout(onScanEnd) }, 60000L)
        }

        appTask.also { task ->
            task.setCallback(object : AppInternalTask.Callback {
                // Apps already present by equality or by package name are ignored. Others add
                // their cache, data and APK size to the row total and are inserted so the list
                // stays sorted from largest to smallest: with sizes [90, 40], a new 60 goes in at
                // index 1, giving [90, 60, 40], and an equal size goes after the existing entry.
                override fun onAppFound(info: AppStorageInfo) {
                    appItem.let {
                        if (it.appInfos.contains(info)) {
                            return
                        }
                        for (ai in it.appInfos) {
                            if (TextUtils.equals(ai.packageName, info.packageName)) {
                                return
                            }
                        }
                        val size = info.cacheSize + info.dataSize + info.apkSize
                        it.totalSize += size
                        for (i in 0 until it.appInfos.size) {
                            val ai = it.appInfos[i]
                            val aiSize = ai.cacheSize + ai.dataSize + ai.apkSize
                            if (size > aiSize) {
                                it.appInfos.add(i, info)
                                return
                            }
                        }
                        it.appInfos.add(info)
                    }
                }

                override fun onFinished() {
                    handler.post { processScanFinished() }
                }
            })
            task.start()
        }
    }

    private fun processScanFinished() {
        // Each job calls this once; at zero, the progress view is set with animation to the
        // percentage of storage used, so 48 GB used of 64 GB gives 75, and the completion block
        // clears every row's loading state and refreshes the list.
        scanCount--
        if (scanCount == 0) {
            this@SpaceCleanActivity.progressView.setProgress((100 * (StorageStats.usedBytes().toFloat() / StorageStats.totalBytes())).toInt(), true) {
                videoItem.scanning = false
                pictureItem.scanning = false
                audioItem.scanning = false
                documentItem.scanning = false
                appItem.loading = false
                infrequentItem.scanning = false
                adapter.updateDataSet(items, false)
            }
        }
    }

    private fun updateSizeLabels() {
        // The formatted size is split on its space, with the number going to sizeLabel and the
        // unit to unitLabel, so this depends on the formatter putting a space between them.
        val formattedSize = FileSizeFormatter.format(scannedSize, true)
        val parts = formattedSize.split(" ")
        sizeLabel.text = parts[0]
        unitLabel.text = parts[1]
    }
}
