/*
 * Shows a result screen where one header, chosen from the incoming DoneParam, sits above a
 * RecyclerView list of follow-up cards shown through FlexibleAdapter. onCreate reads the intent
 * extras, builds and fills one header view, hides and lowers the content container, and hands the
 * shared items list to the adapter. onResume rebuilds that same list from a config list on every
 * resume and passes it to the adapter, so onCreate must have created the adapter first. The first
 * window-focus change fades and slides the content into place, and hasAnimatedIn keeps it from
 * running again.
 */
package com.oh.app.cleanmastermodules.donepage.list

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.ConfigHelper
import common.app.module.core.CpuDetailSelection
import common.app.module.core.CubicBezierInterpolator
import common.app.module.core.DisplayMetricsCache
import common.app.module.core.EventLogger
import common.app.module.core.FeatureGate
import common.app.module.core.FlexibleItem
import common.app.module.core.AppContextHolder
import common.app.module.core.MenuItemHelper
import common.app.module.core.StatusBarHelper
import common.app.module.core.StringDecoder
import common.app.module.core.TimeUtils
import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.cleanmastermodules.donepage.view.ScaleHeaderView
import com.oh.app.cleanmastermodules.donepage.view.TimeHeaderView
import com.oh.app.cleanmastermodules.donepage.view.WifiHeaderView
import com.oh.app.packagemanager.OptPackageManager
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class DonePageListActivity : BaseAppCompatActivity() {

    /**
     * Falls back to a default DoneParam when the intent carries none, so the header code below
     * always has a value to read.
     */
    lateinit var doneParam: DonePageUtils.DoneParam
    lateinit var adapter: FlexibleAdapter<FlexibleItem<*>>
    lateinit var recyclerView: RecyclerView
    lateinit var contentContainer: ViewGroup
    lateinit var headerContainer: ViewGroup

    /**
     * Owned by the activity and shared with the adapter; onResume clears and refills this list in
     * place instead of replacing it.
     */
    val items: ArrayList<FlexibleItem<*>> = arrayListOf()
    /**
     * Set when the entrance animation starts, so later focus changes do not replay it.
     */
    var hasAnimatedIn = false

    /**
     * Empty when the intent has no such extra, because of orEmpty; it is only passed on to the
     * event log.
     */
    var entrySource = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_done_page_list)

        StatusBarHelper.from(this).apply { makeTransparent(); applyStyle() }
        findViewById<View>(R.id.root_view)
            .setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        contentContainer = findViewById(R.id.content_container)
        headerContainer = findViewById(R.id.app_bar_layout)
        recyclerView = findViewById(R.id.recycler_view)

        doneParam = intent.getParcelableExtra<DonePageUtils.DoneParam>(StringDecoder.decode("")) ?: DonePageUtils.DoneParam()
        entrySource = intent.getStringExtra(StringDecoder.decode("")).orEmpty()

        toolbar.title = doneParam.title
        // The content starts invisible and 44 dp lower, so with density 3.0 it is 132 px down.
        // onWindowFocusChanged animates alpha back to 1 and translationY back to 0.
        contentContainer.alpha = 0f
        // Screen density is cached on first use
        if (DisplayMetricsCache.density == null) {
            DisplayMetricsCache.density = MenuItemHelper.getDisplayMetrics(AppContextHolder.context).density
        }
        // The !! holds because the block above fills density whenever it is still null.
        contentContainer.translationY = DisplayMetricsCache.density!! * 44f

        // Picks the header by priority: a positive time wins, then a positive download speed, then
        // the scale header. For example, time 0 with downloadSpeed 500 gives the Wifi header.
        // Exactly one header is added.
        when {
            doneParam.time > 0L -> {
                val headerView = TimeHeaderView(this)
                headerView.setTitle(doneParam.description)
                headerView.setTime(doneParam.time)
                headerContainer.addView(headerView)
            }
            doneParam.downloadSpeed > 0L -> {
                val headerView = WifiHeaderView(this)
                headerView.setNetDelayTime(doneParam.netDelay)
                headerView.setNetDownloadSpeed(doneParam.downloadSpeed)
                headerView.setNetUploadSpeed(doneParam.uploadSpeed)
                headerContainer.addView(headerView)
            }
            else -> {
                val headerView = ScaleHeaderView(this)
                headerView.setSize(doneParam.size)
                headerView.setDegree(doneParam.degree)
                headerView.setDesc(doneParam.description)
                headerContainer.addView(headerView)
            }
        }

        adapter = FlexibleAdapter(items)
        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DonePageListItemDecoration())
        recyclerView.hasFixedSize()

        EventLogger.logEvent(
            category = StringDecoder.decode(""),
            action = StringDecoder.decode(""),
            entranceName = entrySource,
            label = StringDecoder.decode(""),
            extra = StringDecoder.decode("")
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // On the home/up item the activity finishes, and the item is still passed to super.
        if (MenuItemHelper.resolveItemId("", item) ==
            android.R.id.home
        ) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Captured before the clear, so it is true only when nothing was shown yet. It becomes the
        // animate flag of updateDataSet, so only the first fill animates.
        val wasEmpty = items.isEmpty()
        items.clear()
        // The express-view item always comes first, ahead of any config-driven card.
        items.add(HomeExpressViewItem(this, StringDecoder.decode("")))

        val configList = ConfigHelper.getList(
            null,
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""))

        StringDecoder.decode("")
        StringDecoder.decode("") + configList

        // Each config entry adds at most one card, in config order, and values that match no
        // branch add nothing. A null list leaves only the first item. return@forEachIndexed skips
        // just the current entry, like continue.
        configList?.forEachIndexed { _, value ->
            when (value) {
                StringDecoder.decode("") -> items.add(DonePageListItem(this, DonePageListItem.ITEM_CLEAN_DOWNLOAD))
                StringDecoder.decode("") -> {
                    if (OhAds.isNatureUser()) return@forEachIndexed
                    // This card is added only when the installed package names contain the given
                    // name.
                    if (OptPackageManager.getPackageNames().contains(StringDecoder.decode(""))) {
                        items.add(DonePageListItem(this, DonePageListItem.ITEM_WX_CARD))
                    }
                }
                // The garbage card is added only while FeatureGate reports disabled.
                StringDecoder.decode("") -> if (!FeatureGate.isEnabled()) items.add(
                    DonePageListItem(this, DonePageListItem.ITEM_GARBAGE_CARD)
                )
                StringDecoder.decode("") -> {
                    if (OhAds.isNatureUser()) return@forEachIndexed
                    // 120000 ms is two minutes. For example, 90 s after TimeUtils.installTime()
                    // the difference is 90000, which is below 120000, so the battery card is
                    // skipped.
                    if (System.currentTimeMillis() - TimeUtils.installTime() < 120000L) return@forEachIndexed
                    items.add(DonePageListItem(this, DonePageListItem.ITEM_SAVE_BATTERY))
                }

                StringDecoder.decode("") -> {
                    if (OhAds.isNatureUser()) return@forEachIndexed
                    // Either of the two CPU detail selections is enough to add the cooler card.
                    if (CpuDetailSelection.isCpuDetailA() || CpuDetailSelection.isCpuDetailB()) {
                        items.add(DonePageListItem(this, DonePageListItem.ITEM_CPU_COOLER))
                    }
                }

                StringDecoder.decode("") -> {
                    if (OhAds.isNatureUser()) return@forEachIndexed
                    items.add(DonePageListItem(this, DonePageListItem.ITEM_ANTI_VIRUS))
                }
            }
        }
        adapter.updateDataSet(items, wasEmpty)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasAnimatedIn) {
            hasAnimatedIn = true
            // Runs the 160 ms ease-out move once, bringing the content to full alpha at its
            // laid-out position.
            ViewCompat.animate(contentContainer)
                .alpha(1f)
                .translationY(0f)
                .setInterpolator(CubicBezierInterpolator(0f, 0f, 0.2f, 1f))
                .setDuration(160L)
                .start()
        }
    }
}
