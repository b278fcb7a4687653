/*
 * Shows the CPU cooler scan results as a list (a header item followed by the items in
 * CpuDetailSelection.scanResultItems) under a flashing action button. Pressing the button, or
 * taking the confirm path in the prevent-back dialog while apps are selected, hides the button,
 * scrolls to the top and expands the app bar. After 500 ms it fades the screen from red to green
 * and slides the rows away, while a background thread stops the selected apps. After a further 760
 * ms it opens the done page, finishes the activity, saves the cool time and broadcasts within the
 * app's own package. CpuDetailSelection is shared state: the activity registers its
 * selection-count callback there and clears it in onDestroy.
 */
package com.oh.app.cleanmastermodules.cpucooler

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.oh.app.R
import com.oh.app.cleanmastermodules.cpucooler.item.CpuDetailCategoryItem
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.view.BottomButtonLayout
import com.oh.framework.app.base.BaseAppCompatActivity
import common.app.misc.core.ArrayUtils
import common.app.misc.core.CpuCoolerRecord
import common.app.misc.core.CpuDetailSelection
import common.app.misc.core.CubicBezierInterpolator
import common.app.misc.core.EventLogger
import common.app.misc.core.InstalledAppInfo
import common.app.misc.core.InstalledAppsProvider
import common.app.misc.core.PreventBackHost
import common.app.misc.core.PreventBackParam
import common.app.misc.core.StatusBarHelper
import common.app.misc.core.StringDecoder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

class CpuDetailActivity : BaseAppCompatActivity(), PreventBackHost {

    lateinit var toolbar: Toolbar
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: FlexibleAdapter<AbstractFlexibleItem<*>>
    lateinit var bottomButtonLayout: BottomButtonLayout
    lateinit var rootView: ViewGroup

    /**
     * Fraction from 0 to 1 that drives the red-to-green background fade in playExitAnimation.
     */
    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    val argbEvaluator = ArgbEvaluator()
    /**
     * Delays the exit animation and the done page. Both posted runnables hold the activity.
     */
    val handler = Handler()

    /**
     * Back is never handled directly. It always goes through the same dialog as the toolbar home
     * button.
     */
    override fun onBackPressed() {
        handlePreventBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back through the elvis defaults, so the comparisons below never see
        // null. The events below are only logged when the entrance extra matches.
        val entrance = intent.getStringExtra(StringDecoder.decode(""))
                ?: ""
        if (entrance == StringDecoder.decode("")) {
            val process = intent.getStringExtra(StringDecoder.decode(""))
                    ?: StringDecoder.decode("")
            val clickFrom = intent.getStringExtra(StringDecoder.decode("")) ?: ""
            when (clickFrom) {
                StringDecoder.decode("") -> {
                    EventLogger.logEventWithParams(StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode(""), Build.BRAND, StringDecoder.decode(""), process)
                }
                StringDecoder.decode("") -> {
                    EventLogger.logEventWithParams(StringDecoder.decode(""),
                            StringDecoder.decode(""), StringDecoder.decode(""),
                            StringDecoder.decode(""), Build.BRAND, StringDecoder.decode(""), process)
                }
            }
        }

        setContentView(R.layout.activity_cpu_detail)

        rootView = findViewById(R.id.root_view)
        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.transparentStatusBar()
        statusBarHelper.commit()
        // The status bar was made transparent, so the root view is pushed down by its height to
        // keep the toolbar from drawing under it.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val items = arrayListOf<AbstractFlexibleItem<*>>()
        items.add(CpuDetailCategoryItem())
        // Copied into a new list, so the adapter does not share the selection object's list.
        items.addAll(ArrayList(CpuDetailSelection.scanResultItems))
        adapter = FlexibleAdapter(items, null, false)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        bottomButtonLayout = findViewById(R.id.bottom_button_layout)
        bottomButtonLayout.setPositive(true)
        val acceleratePositive = bottomButtonLayout.flashButton
        acceleratePositive.text = getString(R.string.cpu_cooler_action_title)
        acceleratePositive.repeatCount = 5
        acceleratePositive.startFlash()
        acceleratePositive.setOnClickListener {
            onActionButtonClick(this, it)
        }
        // The action button is enabled only while at least one app is selected
        CpuDetailSelection.onSelectedCountChanged = { number: Int ->
            bottomButtonLayout.setPositive(number > 0)
        }

        EventLogger.logEvent(StringDecoder.decode(""), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handlePreventBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        super.onStop()
        ArrayUtils.dismissPreventBackDialog(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the static callback so the selection object no longer reaches this activity's
        // bottomButtonLayout after destruction.
        CpuDetailSelection.onSelectedCountChanged = null
    }

    /**
     * Asks before leaving. When the dialog invokes the lambda in PreventBackParam, cleanup only
     * runs if the button is positive, which the count callback ties to at least one selected app.
     */
    fun handlePreventBack() {
        ArrayUtils.showPreventBackDialog(
                this, this, PreventBackParam(StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")
        ) {
            if (bottomButtonLayout.isPositive()) {
                resetScrollAndHideButton()
            }
        })
    }

    /**
     * Read and written only through the two PreventBackHost overrides below.
     */
    var preventBackDialogShowing = false

    override fun setPreventBackShowing(showing: Boolean) {
        preventBackDialogShowing = showing
    }

    override fun isPreventBackShowing(): Boolean {
        return preventBackDialogShowing
    }

    /**
     * Starts the whole cleanup sequence. The button is hidden first so it cannot start it a second
     * time.
     */
    fun resetScrollAndHideButton() {
        bottomButtonLayout.visibility = View.GONE
        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0)
        }
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        // Expands without animation so the row positions are settled before the exit animation
        // looks them up 500 ms later.
        appBarLayout.setExpanded(true, false)
        handler.postDelayed({
            playExitAnimation(this, layoutManager, appBarLayout)
        }, 500)
        // Stopping apps runs off the main thread, while the animations are scheduled on it.
        Thread {
            reportScanResults()
        }.start()
    }

    companion object {

        init {
            StringDecoder.decode("")
        }

        @JvmStatic
        fun updateBackgroundColor(activity: CpuDetailActivity, startColor: Int, endColor: Int, appBarLayout: AppBarLayout, animator: ValueAnimator) {
            // ArgbEvaluator returns Any, hence the cast. At fraction 0.5 the result is the
            // midpoint between the red and green colors.
            val color = activity.argbEvaluator.evaluate(animator.animatedFraction, startColor, endColor) as Int
            activity.rootView.setBackgroundColor(color)
            activity.toolbar.setBackgroundColor(color)
            appBarLayout.setBackgroundColor(color)
        }

        @JvmStatic
        fun playExitAnimation(activity: CpuDetailActivity, layoutManager: RecyclerView.LayoutManager?, appBarLayout: AppBarLayout) {
            val startColor = ContextCompat.getColor(activity, R.color.primary_red_top)
            val endColor = ContextCompat.getColor(activity, R.color.primary_green_top)
            // The background fade runs for 1000 ms, but the done page is scheduled 760 ms in, so
            // the fade is still running when the page opens.
            activity.animator.duration = 1000
            activity.animator.addUpdateListener { animation: ValueAnimator ->
                updateBackgroundColor(activity, startColor, endColor, appBarLayout, animation)
            }
            activity.animator.addListener(object : AnimatorListenerAdapter() {
                // The list and button area only switch to green once the fade has ended.
                override fun onAnimationEnd(animation: Animator?) {
                    activity.recyclerView.setBackgroundColor(endColor)
                    activity.bottomButtonLayout.setBackgroundColor(endColor)
                }
            })
            activity.animator.start()

            // Slide the visible rows out to the left, each one a little later and faster than the previous
            if (layoutManager != null) {
                var start = 0L
                var position = 0
                // Stops at the first position with no attached view, so only rows that are
                // currently laid out are animated.
                var child: View? = layoutManager.findViewByPosition(position)
                while (child != null) {
                    // Worked durations and delays by position: 0 gives 600 ms from 0 ms, 1 gives
                    // 460 from 180, 2 gives 320 from 360, 3 gives 180 from 440, and 4 onward is
                    // clamped to 100 ms starting from 520.
                    val calculatedDuration = 600 - position * 140L
                    ViewCompat.animate(child)
                            .translationX(-child.width.toFloat())
                            .setDuration(if (calculatedDuration > 100) calculatedDuration else 100)
                            .setStartDelay(start)
                            .setInterpolator(CubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f))
                            .start()
                    start += if (position < 2) 180 else 80
                    position++
                    child = layoutManager.findViewByPosition(position)
                }
            }

            EventLogger.logEvent(StringDecoder.decode(""), null)
            // Measured from this call, so the done page opens about 1260 ms after the button
            // click.
            activity.handler.postDelayed({
                showDonePage(activity)
            }, 760)
        }

        @JvmStatic
        fun showDonePage(activity: CpuDetailActivity) {
            // If the activity is already finishing, the done page, the saved time and the
            // broadcast are all skipped.
            if (!activity.isFinishing) {
                val param = DonePageUtils.DoneParam().apply {
                    title = activity.getString(R.string.cpu_cooler_toolbar_title)
                    description = activity.getString(R.string.cpu_result_desc_content)
                    // A random whole number from 1 to 5 inclusive.
                    degree = (1..5).random()
                }
                DonePageUtils.startPreActivity(activity, param, StringDecoder.decode(""))

                // Finished right after starting the done page, so back from that page does not
                // return here.
                activity.finish()

                CpuCoolerRecord.saveLastCoolTime(System.currentTimeMillis())
                val intent = Intent(StringDecoder.decode(""))
                // Restricts delivery to receivers in this app's own package.
                intent.setPackage(activity.packageName)
                activity.sendBroadcast(intent)
            }
        }

        @JvmStatic
        fun onActionButtonClick(activity: CpuDetailActivity, view: View) {
            activity.resetScrollAndHideButton()

            EventLogger.logEvent(StringDecoder.decode(""), null)
        }

        /**
         * Stops only the selected packages, matched to their app info through the scan results.
         */
        @JvmStatic
        fun reportScanResults() {
            val appInfoList = arrayListOf<InstalledAppInfo>()
            val appPackageInfoMap = hashMapOf<String, InstalledAppInfo>()
            for (info in CpuDetailSelection.scanResultItems) {
                // If a package appears more than once in the scan results, the later item's app
                // info replaces the earlier one.
                appPackageInfoMap[info.packageName] = info.appInfo
            }
            val packageSet = CpuDetailSelection.selectedPackages
            for (packageName in packageSet) {
                val info = appPackageInfoMap[packageName]
                // A selected package that has no scan result is skipped rather than added as null.
                appInfoList.add(info ?: continue)
            }
            for (appInfo in appInfoList) {
                InstalledAppsProvider.stopApp(appInfo)
            }
        }
    }
}
