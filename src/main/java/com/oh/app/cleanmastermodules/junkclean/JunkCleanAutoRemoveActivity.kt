/*
 * Shows junk found by JunkScanner as four GroupHead rows (system cache, app junk, uninstall
 * leftovers, ad junk) in a FlexibleAdapter list, and deletes what is selected. In onCreate,
 * JunkScanner.isScanning() picks the path. If a scan is running, startScan registers a listener:
 * progress updates the size view, results mark heads through updateScanResult, and completion
 * hands off to ScanPoleView. Otherwise collectJunkItems builds the rows from the scanner's stored
 * results. startCleaning collects the selected packages and paths, deletes them on a worker
 * thread, records the size, then runs startColorAnimation, which ends in openDonePage. The shared
 * state is the items list, the four heads, totalSize, the scanning flag and the two dialog-shown
 * flags, which handlePreventBack reads on Back and Home.
 */
package com.oh.app.cleanmastermodules.junkclean

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import core.app.module.common.CleanDialogParam
import core.app.module.common.CleanRecord
import core.app.module.common.CubicBezierInterpolator
import core.app.module.common.DataChangeListener
import core.app.module.common.EventLogger
import core.app.module.common.FileDeleter
import core.app.module.common.FileSizeFormatter
import core.app.module.common.FlexibleItem
import core.app.module.common.JunkScanner
import core.app.module.common.PreferenceStore
import core.app.module.common.PreventBackHost
import core.app.module.common.PreventBackParam
import core.app.module.common.ReleasableItem
import core.app.module.common.ScanFinishListener
import core.app.module.common.ScreenUtils
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringCipher
import core.app.module.common.Timestamps
import core.app.module.common.applySpan
import core.app.module.common.dp
import core.app.module.common.isClosed
import core.app.module.common.onCleanCancel
import core.app.module.common.onCleanClose
import core.app.module.common.onCleanOk
import core.app.module.common.onPreventBackCancel
import core.app.module.common.onPreventBackClose
import core.app.module.common.onPreventBackOk
import core.app.module.common.toLogString
import com.google.android.material.appbar.AppBarLayout
import com.oh.app.R
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.cleanmastermodules.junkclean.item.AppInfoItem
import com.oh.app.cleanmastermodules.junkclean.item.CategoryItem
import com.oh.app.cleanmastermodules.junkclean.item.FileInfoItem
import com.oh.app.cleanmastermodules.junkclean.item.GroupHead
import com.oh.app.cleanmastermodules.junkclean.view.ScanPoleView
import com.oh.app.view.BottomButtonLayout
import com.oh.app.view.FormatScaleView
import com.oh.clean.api.AppInternalTask
import com.oh.clean.api.TaskHelper
import com.oh.clean.data.AppStorageInfo
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.io.File
import kotlin.math.max

/**
 * Implements DataChangeListener so item check changes refresh the summary, and PreventBackHost so
 * the prevent-back helpers can read and set the scanning and dialog flags below.
 */
class JunkCleanAutoRemoveActivity : BaseAppCompatActivity(), DataChangeListener, PreventBackHost {

    lateinit var rootView: ViewGroup
    lateinit var toolbar: Toolbar
    lateinit var formatScaleView: FormatScaleView
    lateinit var appBarLayout: AppBarLayout
    lateinit var recyclerView: RecyclerView
    lateinit var scanTipContainer: ViewGroup
    lateinit var bottomButtonLayout: BottomButtonLayout
    lateinit var adapter: FlexibleAdapter<FlexibleItem<*>>

    /**
     * Holds exactly the four GroupHead rows in a fixed order; the adapter, startCleaning and
     * updateSummary all walk this list.
     */
    val items = ArrayList<FlexibleItem<*>>()
    /**
     * Package names captured once in onCreate; collectJunkItems uses membership here to decide
     * between app junk and uninstall leftovers.
     */
    val installedPackages = ArrayList<String>()
    internal lateinit var scanPoleView: ScanPoleView

    lateinit var systemHead: GroupHead
    lateinit var appHead: GroupHead
    lateinit var uninstallHead: GroupHead
    lateinit var adHead: GroupHead
    /**
     * Summed in collectJunkItems over all four result sources; handlePreventBack formats it for
     * the dialog titles and startColorAnimation counts it down to zero. updateSummary uses its own
     * local sum and does not change this field.
     */
    var totalSize: Long = 0
    /**
     * Created without a looper argument, so it binds to the thread that builds the activity, the
     * main thread here; it runs the delayed UI steps.
     */
    val handler = Handler()
    /**
     * True while JunkScanner is scanning; it is cleared in onScanComplete and is also returned by
     * the touch_view listener, so touches are consumed during a scan.
     */
    var scanning = false
    /**
     * The first Back during a scan shows the dialog and sets this flag; a later Back while it is
     * set finishes the activity.
     */
    @JvmField
    var scanDialogShown = false
    /**
     * Same one-shot rule as scanDialogShown, used for the clean dialog when no scan is running.
     */
    @JvmField
    var cleanDialogShown = false
    /**
     * Created lazily in startScan and removed from JunkScanner.listeners in onDestroy, so the
     * scanner stops calling into a destroyed activity.
     */
    var junkListener: JunkScanner.ScanListener? = null

    /**
     * Back never finishes directly; handlePreventBack decides whether to show a dialog or finish.
     */
    override fun onBackPressed() {
        handlePreventBack()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the launch intent carries a particular extra value, one of two events is logged
        // with Build.BRAND and an id read from the intent. Any other value of the second extra
        // logs nothing here.
        if ((intent.getStringExtra(StringCipher.decode("")) ?: "") == StringCipher.decode("")) {
            val notificationId = intent.getStringExtra(StringCipher.decode("")) ?: StringCipher.decode("")
            val extraValue = intent.getStringExtra(StringCipher.decode("")) ?: ""
            if (extraValue == StringCipher.decode("")) {
                EventLogger.logEvent(StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), Build.BRAND, StringCipher.decode(""), notificationId)
            } else if (extraValue == StringCipher.decode("")) {
                EventLogger.logEvent(StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), StringCipher.decode(""), Build.BRAND, StringCipher.decode(""), notificationId)
            }
        }
        setContentView(R.layout.activity_junk_clean)
        rootView = findViewById(R.id.root_view)
        // The status bar is made translucent, so the root is padded by its height to keep the
        // content below it.
        val statusBarHelper = StatusBarHelper[this]
        statusBarHelper.makeTranslucent()
        statusBarHelper.adjustLayout()
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        appBarLayout = findViewById(R.id.app_bar_layout)
        scanPoleView = findViewById(R.id.scan_bg_view)
        scanTipContainer = findViewById(R.id.scan_tip_container)
        val loadingTitle = findViewById<TextView>(R.id.loading_title_label)
        formatScaleView = findViewById(R.id.format_size_view)
        recyclerView = findViewById(R.id.recycler_view)
        bottomButtonLayout = findViewById(R.id.bottom_button_layout)

        // Only package names are kept; they are read once per creation and not refreshed later.
        val packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        for (packageInfo in packages) {
            installedPackages.add(packageInfo.packageName)
        }

        systemHead = GroupHead(this, resources.getString(R.string.junk_clean_main_type_system_cache), R.drawable.svg_junk_clean_system_junk)
        systemHead.junkCleanActivity = this
        appHead = GroupHead(this, resources.getString(R.string.junk_clean_main_type_app_junk), R.drawable.svg_junk_clean_app_junk)
        appHead.junkCleanActivity = this
        uninstallHead = GroupHead(this, resources.getString(R.string.junk_clean_main_type_uninstall_left_junk), R.drawable.svg_junk_clean_uninstall_junk)
        uninstallHead.junkCleanActivity = this
        adHead = GroupHead(this, resources.getString(R.string.junk_clean_main_type_ad_junk), R.drawable.svg_junk_clean_ad_junk)
        adHead.junkCleanActivity = this

        // Head states used here: 1 while a scan runs, 0 when rows come from finished results, and
        // 2, set by updateScanResult, once a head has junk.
        scanning = JunkScanner.isScanning()
        if (scanning) {
            systemHead.setExpanded(false)
            appHead.setExpanded(false)
            uninstallHead.setExpanded(false)
            adHead.setExpanded(false)
            systemHead.state = 1
            appHead.state = 1
            uninstallHead.state = 1
            adHead.state = 1
            scanPoleView.visibility = View.VISIBLE
            scanTipContainer.visibility = View.VISIBLE
            toolbar.setBackgroundColor(Color.TRANSPARENT)

            // stopped is set true here; onScanComplete later installs a finish listener and sets
            // it back to false.
            scanPoleView.stopped = true
            scanPoleView.animator.start()
            // While scanning, the bottom button is shown as not positive, with the scan title, a
            // translucent text color and no elevation.
            bottomButtonLayout.setPositive(false)
            bottomButtonLayout.flashButton.setText(R.string.junk_clean_scan_button_title)
            bottomButtonLayout.flashButton.setTextColor(ContextCompat.getColor(this, R.color.black_30_transparent))
            bottomButtonLayout.flashButton.setBackgroundResource(R.drawable.junk_clean_scan_button)
            bottomButtonLayout.elevation = 0f
            EventLogger.logEvent(StringCipher.decode(""), null)
        } else {
            systemHead.state = 0
            appHead.state = 0
            uninstallHead.state = 0
            adHead.state = 0
            scanTipContainer.visibility = View.GONE
            scanPoleView.visibility = View.GONE
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_red_top))
            bottomButtonLayout.setPositive(true)
            // The button starts flashing 800 ms after creation, once the finished-results layout
            // is in place.
            handler.postDelayed({bottomButtonLayout.flashButton.startFlash()}, 800)
            bottomButtonLayout.setBackgroundColor(Color.WHITE)
            // With no scan animation, the app bar goes straight to its end height.
            appBarLayout.layoutParams.height = resources.getDimensionPixelSize(R.dimen.junk_clean_app_bar_height_end)
            appBarLayout.requestLayout()
        }

        items.add(systemHead)
        items.add(appHead)
        items.add(uninstallHead)
        items.add(adHead)

        // The adapter wraps the same items list; later updateDataSet calls pass that list again
        // after its heads change.
        adapter = FlexibleAdapter(items)
        recyclerView.run {
            adapter = this@JunkCleanAutoRemoveActivity.adapter
            // The item animator is removed, so the many full refreshes from onDataChanged and
            // updateDataSet do not trigger per-row animations.
            itemAnimator = null
            layoutManager = SmoothScrollLinearLayoutManager(this@JunkCleanAutoRemoveActivity)
        }

        // With no scan running, rows are built from stored results. Otherwise the scan starts only
        // if the permission is already granted; on M and above it is requested first, and
        // onRequestPermissionsResult starts the scan.
        if (!scanning) {
            collectJunkItems()
        } else {
            if (ContextCompat.checkSelfPermission(this, StringCipher.decode("")) == PackageManager.PERMISSION_GRANTED) {
                startScan()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(StringCipher.decode("")), 0)
            }
        }

        // On M and above without the permission, a click only requests it and
        // onRequestPermissionsResult continues. In every other case cleaning starts at once.
        bottomButtonLayout.flashButton.setOnClickListener { view ->
            EventLogger.logEvent(StringCipher.decode(""), StringCipher.decode(""), intent.toLogString(), StringCipher.decode(""))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, StringCipher.decode("")) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(StringCipher.decode("")), 0)
            } else {
                startCleaning()
            }
        }
        adapter.updateDataSet(items, false)

        // Returning scanning from the touch listener consumes touches on this view during a scan
        // and lets them through afterwards.
        findViewById<View>(R.id.touch_view).setOnTouchListener { _, _ -> scanning }

        // pendingClean is cleared before cleaning, so it triggers at most once, and only when no
        // scan is running.
        if (CleanRecord.pendingClean && !scanning) {
            CleanRecord.pendingClean = false
            startCleaning()
        }
        EventLogger.logEvent(StringCipher.decode(""), StringCipher.decode(""), intent.toLogString())
    }

    /**
     * Items that implement ReleasableItem are released from the adapter's current items before the
     * scan listener is detached.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (item in adapter.currentItems) {
            if (item is ReleasableItem<*>) {
                item.release()
            }
        }

        junkListener?.let {
            JunkScanner.listeners.remove(it)
            junkListener = null
        }
    }

    /**
     * The toolbar Up arrow takes the same path as Back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            handlePreventBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Denied entries are skipped. A granted scan permission starts the scan and ends the loop; the
     * other granted permission starts cleaning. Both requests use code 0, so only the permission
     * name tells them apart.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for ((index, permission) in permissions.withIndex()) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                continue
            }
            if (StringCipher.decode("") == permission) {
                startScan()
                break
            }
            if (StringCipher.decode("") == permission) {
                startCleaning()
            }
        }
    }

    /**
     * Open dialogs are hidden when the activity stops, unless isClosed reports it as already
     * closed.
     */
    override fun onStop() {
        super.onStop()
        if (isClosed(this)) {
            return
        }
        hideDialogs()
    }

    /**
     * Rebuilds the four heads from JunkScanner's stored results. It resets their states to 0 and
     * totalSize to 0, merges each source into rows, then sorts, refreshes and updates the summary
     * and size view.
     */
    fun collectJunkItems() {
        systemHead.state = 0
        appHead.state = 0
        uninstallHead.state = 0
        adHead.state = 0
        totalSize = 0
        // Iterating a copy keeps this pass fixed even if the scanner's list changes. Rows are
        // keyed by package name; when a package repeats, its size is still added to totalSize, but
        // the first row and its storageInfo are kept.
        ArrayList(JunkScanner.storageInfos).forEach { storageInfo ->
            totalSize += storageInfo.size
            var appInfo: AppInfoItem? = null
            val iterator = systemHead.items.iterator()
            while (iterator.hasNext()) {
                val existing = iterator.next()
                if (TextUtils.equals(existing.packageName, storageInfo.packageName)) {
                    appInfo = existing
                    break
                }
            }
            if (appInfo == null) {
                appInfo = AppInfoItem(storageInfo.packageName, storageInfo.label, 0)
                appInfo.storageInfo = storageInfo
                appInfo.setChecked(true)
                systemHead.addItem(appInfo)
            }
        }

        // App junk also goes under systemHead. This lookup has no break, so the last matching row
        // wins. Each junkInfo is appended to that row's junkInfos, and the row is checked.
        ArrayList(JunkScanner.appJunkInfos).forEach {junkInfo ->
            totalSize += junkInfo.size
            var appInfo: AppInfoItem? = null
            for (existing in systemHead.items) {
                if (TextUtils.equals(existing.packageName, junkInfo.packageName)) {
                    appInfo = existing
                }
            }
            if (appInfo == null) {
                appInfo = AppInfoItem(junkInfo.packageName, junkInfo.label, 0)
                systemHead.addItem(appInfo)
            }
            appInfo?.apply {
                this.junkInfos.add(junkInfo)
                this.setChecked(true)
            }
        }

        // Every entry's size is added to totalSize, but only entries larger than 0 get a row. An
        // installed package goes under appHead as type 1, anything else under uninstallHead as
        // type 2, and files are grouped by category within each package.
        JunkScanner.getAllJunk().forEach { junkInfo ->
            totalSize += junkInfo.size
            if (junkInfo.size > 0) {
                if (installedPackages.contains(junkInfo.packageName)) {
                    var appInfo: AppInfoItem? = null
                    for (existing in appHead.items) {
                        if (TextUtils.equals(existing.packageName, junkInfo.packageName)) {
                            appInfo = existing
                            break
                        }
                    }
                    if (appInfo == null) {
                        appInfo = AppInfoItem(junkInfo.packageName, junkInfo.label, 1)
                        appHead.addItem(appInfo)
                    }
                    var categoryItem: CategoryItem? = null
                    for (item in appInfo.categories) {
                        if (TextUtils.equals(item.category, junkInfo.category)) {
                            categoryItem = item
                        }
                    }
                    if (categoryItem == null) {
                        // A new category starts with checkState 0, the value startCleaning needs
                        // before it will collect the category's files.
                        categoryItem = CategoryItem(this, junkInfo.category)
                        categoryItem.checkState = 0
                        appInfo.addCategory(categoryItem)
                    }
                    categoryItem.addFile(FileInfoItem(this, junkInfo))
                } else {
                    // An empty label is overwritten on the junkInfo itself, so the default label
                    // also shows wherever this object is used later.
                    if (junkInfo.label.isEmpty()) {
                        junkInfo.label = getString(R.string.junk_clean_uninstall_left_default_label)
                    }
                    var appInfo: AppInfoItem? = null
                    for (existing in uninstallHead.items) {
                        if (TextUtils.equals(existing.packageName, junkInfo.packageName)) {
                            appInfo = existing
                            break
                        }
                    }
                    if (appInfo == null) {
                        appInfo = AppInfoItem(junkInfo.packageName, junkInfo.label, 2)
                        uninstallHead.addItem(appInfo)
                    }
                    var categoryItem: CategoryItem? = null
                    for (item in appInfo.categories) {
                        if (TextUtils.equals(item.category, junkInfo.category)) {
                            categoryItem = item
                        }
                    }
                    if (categoryItem == null) {
                        categoryItem = CategoryItem(this, junkInfo.category)
                        categoryItem.checkState = 0
                        appInfo.addCategory(categoryItem)
                    }
                    categoryItem.addFile(FileInfoItem(this, junkInfo))
                }
            }
        }

        // Ad junk has no package: rows are matched by comparing the row label with the junk
        // category, are created with an empty package name and type 3, and each holds one category
        // of the same name.
        ArrayList(JunkScanner.adJunkInfos).forEach { junkInfo ->
            totalSize += junkInfo.size
            var appInfo: AppInfoItem? = null
            for (existing in adHead.items) {
                if (TextUtils.equals(existing.label, junkInfo.category)) {
                    appInfo = existing
                    break
                }
            }
            if (appInfo == null) {
                appInfo = AppInfoItem("", junkInfo.category, 3)
                adHead.addItem(appInfo)
            }
            var categoryItem: CategoryItem? = null
            for (item in appInfo.categories) {
                if (TextUtils.equals(item.category, junkInfo.category)) {
                    categoryItem = item
                }
            }
            if (categoryItem == null) {
                categoryItem = CategoryItem(this, junkInfo.category)
                categoryItem.checkState = 0
                appInfo.addCategory(categoryItem)
            }
            categoryItem.addFile(FileInfoItem(this, junkInfo))
        }
        // Rows are sorted before the single dataset update, so the list shows the final order in
        // one refresh.
        systemHead.sortItems()
        appHead.sortItems()
        uninstallHead.sortItems()
        adHead.sortItems()
        adapter.updateDataSet(items, false)
        updateSummary()
        formatScaleView.setSize(totalSize)
    }

    /**
     * Builds the listener once. Progress and completion both update the size view; each result
     * calls updateScanResult.
     */
    fun startScan() {
        if (junkListener == null) {
            junkListener = object : JunkScanner.ScanListener {
                override fun onScanProgress(size: Long) {
                    formatScaleView.setSize(size)
                }

                override fun onScanResult(scanType: Int) {
                    updateScanResult()
                }

                // Completion clears scanning, so Back switches to the clean dialog and touches
                // pass through. It then sets ScanPoleView's finish listener before setting stopped
                // to false.
                override fun onScanComplete(size: Long) {
                    formatScaleView.setSize(size)
                    scanning = false
                    scanPoleView.finishListener = ScanFinishListener(this@JunkCleanAutoRemoveActivity)
                    scanPoleView.stopped = false
                }
            }
        }
        junkListener?.let {
            JunkScanner.listeners.add(it)
            JunkScanner.startScan()
        }
    }

    /**
     * The size comes from each head's getTotalSize. Only rows whose getCheckState() is not 1
     * contribute: their storageInfo for a cache clear, their own junkInfos paths, and the files of
     * categories whose checkState is 0.
     */
    fun startCleaning() {
        val files = ArrayList<String>()
        val apps = ArrayList<AppStorageInfo>()
        var size = 0L
        for (item in items) {
            if (item is GroupHead) {
                size += item.getTotalSize()
                for (appInfo in item.items) {
                    if (appInfo.getCheckState() != 1) {
                        if (appInfo.storageInfo != null) {
                            apps.add(appInfo.storageInfo as AppStorageInfo)
                        }
                        appInfo.junkInfos.forEach { junkInfo ->
                            files.add(junkInfo.path)
                        }
                        for (categoryInfo in appInfo.categories) {
                            if (categoryInfo.checkState == 0) {
                                for (file in categoryInfo.files) {
                                    files.add(file.junkInfo.path)
                                }
                            }
                        }
                    }
                }
            }
        }
        // If there is nothing to clean, no thread starts and nothing is recorded or animated.
        if (size <= 0) {
            return
        }
        // Deletion runs on a new plain thread while the UI below continues at once; nothing waits
        // for it to finish.
        Thread(Runnable {
            cleanFiles(apps, files)
        }).start()
        // Records the clean time in seconds and the cleaned size. Both are saved as soon as the
        // thread starts, before any file is deleted.
        PreferenceStore.getInstance(CleanRecord.PREF_NAME).putInt(CleanRecord.KEY_CLEAN_TIME, Timestamps.nowSeconds())
        CleanRecord.saveCleanedSize(size)
        systemHead.setExpanded(false)
        uninstallHead.setExpanded(false)
        appHead.setExpanded(false)
        adHead.setExpanded(false)
        adapter.updateDataSet(items, false)
        bottomButtonLayout.visibility = View.GONE

        // The color animation starts 500 ms later, after the heads have collapsed and the bottom
        // button is hidden.
        handler.postDelayed({
            startColorAnimation(size)
        }, 500)
        // setPackage limits the broadcast to this app's own receivers.
        val broadcastIntent = Intent(StringCipher.decode(""))
        broadcastIntent.setPackage(packageName)
        sendBroadcast(broadcastIntent)
        EventLogger.logEvent(StringCipher.decode(""), null)
    }

    /**
     * Recomputes the selected size from the heads. The button is positive only when that size is
     * above 0, and its label embeds the formatted size.
     */
    fun updateSummary() {
        var totalSize = 0L
        for (item in items) {
            if (item is GroupHead) {
                totalSize += item.getTotalSize()
            }
        }
        bottomButtonLayout.setPositive(totalSize > 0)
        bottomButtonLayout.flashButton.text = getString(R.string.junk_clean_main_delete_button, FileSizeFormatter.format(totalSize, true))
    }

    /**
     * Builds both dialog parameter sets first, each with a title built from the formatted
     * totalSize and a span over part of it. Then it picks the dialog: finish if closed; the
     * prevent-back dialog if scanning; otherwise the clean dialog. Each is shown once, and the
     * next Back finishes.
     */
    fun handlePreventBack() {
        val sizeText = FileSizeFormatter.format(totalSize, false)
        val preventTitle = "" + sizeText + ""
        val preventParam = PreventBackParam(
                StringCipher.decode(""),
                StringCipher.decode(""),
                SpannableString(preventTitle).apply {
                    applySpan(this, 4, sizeText.length + 4)
                },
                StringCipher.decode(""),
                StringCipher.decode("")
        )
        val dialogTitle = "" + sizeText + ""
        val dialogParam = CleanDialogParam(
                StringCipher.decode(""),
                StringCipher.decode(""),
                SpannableString(dialogTitle).apply {
                    applySpan(this, 3, sizeText.length + 3)
                },
                StringCipher.decode(""),
                StringCipher.decode(""),
                {
                    if (bottomButtonLayout.isPositive()) {
                        startCleaning()
                    }
                }
        )
        if (isClosed(this)) {
            finish()
        } else if (isScanning()) {
            if (isScanDialogShown()) {
                finish()
            } else {
                setScanDialogShown(true)
                val dialog: Dialog
                val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_prevent_back, null)
                val titleLabel = dialogView.findViewById<TextView>(R.id.titleLabel)
                val contentLabel = dialogView.findViewById<TextView>(R.id.contentLabel)
                val okButton = dialogView.findViewById<Button>(R.id.okButton)
                val cancelButton = dialogView.findViewById<Button>(R.id.cancelButton)
                okButton.text = preventParam.okText
                cancelButton.text = preventParam.cancelText
                titleLabel.text = preventParam.title
                contentLabel.text = preventParam.content
                dialogView.findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener { v ->
                    onPreventBackClose(this, preventParam, v)
                }
                okButton.setOnClickListener {v ->
                    onPreventBackOk(this, preventParam, v)
                }
                cancelButton.setOnClickListener {v ->
                    onPreventBackCancel(this, preventParam, v)
                }
                dialog = Dialog(this)
                dialog.setContentView(dialogView)
                showDialog(dialog)
                // The width is set after showDialog: the screen width less 24 dp, with height
                // wrapping the content.
                dialog.window?.setLayout(ScreenUtils.getScreenWidth() - dp(24), ViewGroup.LayoutParams.WRAP_CONTENT)
                EventLogger.logEvent(StringCipher.decode(""), StringCipher.decode(""), preventParam.getType())
            }
        } else {
            if (isCleanDialogShown()) {
                finish()
            } else {
                setCleanDialogShown(true)
                val dialog: Dialog
                val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_prevent_back, null)
                val titleLabel = dialogView.findViewById<TextView>(R.id.titleLabel)
                val contentLabel = dialogView.findViewById<TextView>(R.id.contentLabel)
                val okButton = dialogView.findViewById<Button>(R.id.okButton)
                val cancelButton = dialogView.findViewById<Button>(R.id.cancelButton)
                titleLabel.text = dialogParam.title
                contentLabel.text = dialogParam.content
                okButton.text = dialogParam.okText
                cancelButton.text = dialogParam.cancelText
                okButton.setOnClickListener {v ->
                    onCleanOk(this, dialogParam, v)
                }
                dialogView.findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener { v ->
                    onCleanClose(this, dialogParam, v)
                }
                cancelButton.setOnClickListener {v ->
                    onCleanCancel(this, dialogParam, v)
                }
                dialog = Dialog(this)
                dialog.setContentView(dialogView)
                showDialog(dialog)
                dialog.window?.setLayout(ScreenUtils.getScreenWidth() - dp(24), ViewGroup.LayoutParams.WRAP_CONTENT)
                EventLogger.logEvent(StringCipher.decode(""), StringCipher.decode(""), dialogParam.getType())
            }
        }
    }

    /**
     * Check changes recompute the button and refresh every row, because a change can alter the
     * head totals as well as the row.
     */
    override fun onDataChanged() {
        updateSummary()
        adapter.notifyDataSetChanged()
    }

    override fun setScanDialogShown(shown: Boolean) {
        scanDialogShown = shown
    }

    override fun isScanning(): Boolean {
        return scanning
    }

    override fun setCleanDialogShown(shown: Boolean) {
        cleanDialogShown = shown
    }

    override fun isScanDialogShown(): Boolean {
        return scanDialogShown
    }

    override fun isCleanDialogShown(): Boolean {
        return cleanDialogShown
    }
}

/**
 * Marks with state 2 each head for which JunkScanner reports junk; heads without junk keep state 1
 * from onCreate. Then it refreshes the list.
 */
private fun JunkCleanAutoRemoveActivity.updateScanResult() {
    if (JunkScanner.hasSystemJunk) {
        systemHead.state = 2
    }
    if (JunkScanner.hasAppJunk) {
        appHead.state = 2
    }
    if (JunkScanner.hasUninstallJunk) {
        uninstallHead.state = 2
    }
    if (JunkScanner.hasAdJunk) {
        adHead.state = 2
    }
    adapter.updateDataSet(items, false)
}

/**
 * The isFinishing guard keeps a second delayed call from starting another done page after
 * finish().
 */
private fun JunkCleanAutoRemoveActivity.openDonePage(cleanedSize: Long) {
    if (!isFinishing) {
        val param = DonePageUtils.DoneParam().apply {
            title = getString(R.string.junk_clean_main_toolbar_title)
            description = getString(R.string.junk_clean_result_has_clean_junk)
            size = cleanedSize
        }
        DonePageUtils.startPreActivity(this, param, StringCipher.decode(""))
        finish()
        EventLogger.logEvent(StringCipher.decode(""), null)
    }
}

/**
 * Runs on the worker thread from startCleaning. Each app gets its own clearCache task, one clean
 * task follows only if there were apps, and then each non-empty path is deleted.
 */
private fun JunkCleanAutoRemoveActivity.cleanFiles(apps: java.util.ArrayList<AppStorageInfo>, files: java.util.ArrayList<String>) {
    val mainHandler = Handler(Looper.getMainLooper())
    apps.forEach { storageInfo ->
        TaskHelper.execute(AppInternalTask.clearCache(storageInfo.packageName))
    }
    if (!apps.isEmpty()) {
        TaskHelper.execute(AppInternalTask.clean())
    }
    files.forEach {
        if (it.isNotEmpty()) {
            FileDeleter.delete(
                    File(it)
            )
        }
    }
}

/**
 * Over 1000 ms it blends the root and toolbar from red to green and counts the size view down from
 * totalSize. For example, with totalSize at 200 MB and a fraction of 0.25, it shows 150 MB.
 */
private fun JunkCleanAutoRemoveActivity.startColorAnimation(cleanedSize: Long) {
    val evaluator = ArgbEvaluator()
    val srcColor = ContextCompat.getColor(this, R.color.primary_red_top)
    val dstColor = ContextCompat.getColor(this, R.color.primary_green)
    val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000).apply {
        addUpdateListener {
            val color = evaluator.evaluate(it.animatedFraction, srcColor, dstColor) as Int
            rootView.setBackgroundColor(color)
            toolbar.setBackgroundColor(color)
            formatScaleView.setSize((totalSize * (1 - it.animatedFraction)).toLong())
        }
    }
    animator.start()
    // Walks positions from 0 until the first one with no attached view, so only the rows on screen
    // are animated.
    val layoutManager = recyclerView.layoutManager
    if (layoutManager != null) {
        var view: View?
        var i = 0
        while (true) {
            view = layoutManager.findViewByPosition(i)
            if (view == null) {
                break
            }

            // Rows slide out one after another, each a little faster
            ViewCompat.animate(view)
                    .translationX(-view.width.toFloat())
                    .setDuration(max(100L, 600 - i * 140L))
                    .setStartDelay(220 * i.toLong())
                    .setInterpolator(CubicBezierInterpolator(0.4f, 0f, 0.2f, 1f))
                    .start()
            i++
        }
    }
    // The done page is posted at 760 ms, so it opens before this 1000 ms background step runs.
    handler.postDelayed({
        recyclerView.setBackgroundColor(dstColor)
        bottomButtonLayout.setBackgroundColor(dstColor)
    }, 1000)
    handler.postDelayed({ openDonePage(cleanedSize) }, 760)
}
