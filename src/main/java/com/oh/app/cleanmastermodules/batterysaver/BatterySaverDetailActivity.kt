/*
 * Lists installed apps whose package names are keys of OptPackageManager.packageMap, split into a
 * pre-checked main group and an unchecked secondary group, and lets the user act on the checked
 * ones. onCreate builds both groups, and every check change runs selectionCallback to refresh the
 * list and the save button. The save button and the back dialog's confirm action both lead to
 * startOptimization. That method either passes the selected packages to
 * BatterySaverOptimizeActivity or plays a local red-to-green exit animation and then opens the
 * done page. One shared backgroundAnimator drives both the opening and closing color fades.
 */
package com.oh.app.cleanmastermodules.batterysaver

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import common.app.module.common.ArrayUtils
import common.app.module.common.CubicBezierInterpolator
import common.app.module.common.EmptyStringChecker
import common.app.module.common.EventLogger
import common.app.module.common.InstalledAppsProvider
import common.app.module.common.MenuItemHelper
import common.app.module.common.OptimizeRecord
import common.app.module.common.PreventBackDialogInfo
import common.app.module.common.PreventBackHost
import common.app.module.common.StatusBarHelper
import common.app.module.common.StringDecoder

import com.google.android.material.appbar.AppBarLayout
import com.oh.app.R
import com.oh.app.cleanmastermodules.batterysaver.item.BatterySaverHeader
import com.oh.app.cleanmastermodules.batterysaver.item.BatterySaverItem
import com.oh.app.cleanmastermodules.batterysaver.item.HeaderItemDecoration
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.packagemanager.OptPackageManager
import com.oh.app.permission.PermissionDispatcher
import com.oh.app.view.FlashButton
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication
import com.oh.permission.utils.PermissionUtils

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.random.Random

/**
 * Acts as its own PreventBackHost through the preventBack flag at the bottom, and both the system
 * back key and the toolbar home button open the same prevent-back dialog.
 */
class BatterySaverDetailActivity : BaseAppCompatActivity(), PreventBackHost {
    
    lateinit var rootView: ViewGroup
    lateinit var toolbar: Toolbar
    lateinit var appBarLayout: AppBarLayout
    lateinit var recyclerView: RecyclerView
    lateinit var saveBatteryButton: FlashButton
    lateinit var saveButtonShadow: View
    /**
     * Set once in onCreate and read by showDonePage, which converts it to milliseconds for the
     * done page.
     */
    var estimatedMinutes = 0

    lateinit var adapter: FlexibleAdapter<BatterySaverHeader>
    /**
     * Holds only the non-empty headers, main before secondary, and is the adapter's data set, so
     * flattening it covers every listed item.
     */
    val headers = mutableListOf<BatterySaverHeader>()
    /**
     * One animator from 0 to 1 is reused by startSaveAnimation and startExitAnimation, and each of
     * them adds its own update listener to it.
     */
    val backgroundAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    val argbEvaluator = ArgbEvaluator()
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, and it
     * posts the delayed exit animation and the done page.
     */
    val handler = Handler()

    /**
     * Passed to both headers and every item, so any check change recomputes the selection across
     * all headers. The list redraws first, then flashing, enabled state, color and shadow all
     * follow whether at least one item is checked.
     */
    val selectionCallback: () -> Unit = {
        adapter.notifyDataSetChanged()
        val selectedItems = headers.flatMap { it.items }.filter { it.checked }
        val hasSelection = selectedItems.isNotEmpty()
        
        if (hasSelection) {
            saveBatteryButton.startFlash()
        } else {
            saveBatteryButton.flashing = false
        }
        
        saveBatteryButton.isEnabled = hasSelection
        saveBatteryButton.setBackgroundColor(
            if (hasSelection) ContextCompat.getColor(this, R.color.accent_color)
            else Color.GRAY
        )
        
        saveButtonShadow.visibility = if (hasSelection) View.VISIBLE else View.GONE
    }

    /**
     * Field initializers run in declaration order, so selectionCallback must stay above these
     * headers or they would receive null.
     */
    val mainHeader = BatterySaverHeader(this, StringDecoder.decode(""), selectionCallback)
    val secondaryHeader = BatterySaverHeader(this, StringDecoder.decode(""), selectionCallback)
    
    /**
     * Only main-group package names go here, and its size drives the description count, the time
     * estimate and the logged count.
     */
    val packageNames = arrayListOf<String>()

    /**
     * Restarts this activity with CLEAR_TOP and SINGLE_TOP, so an existing instance on top is
     * reused rather than stacked.
     */
    private val onPermissionGranted: () -> Unit = {
        relaunchActivity(this)
    }

    override fun onBackPressed() {
        handleBackPress()
    }

    override fun isPreventBack(): Boolean = preventBack

    override fun setPreventBack(enabled: Boolean) {
        preventBack = enabled
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_saver_detail)
        rootView = findViewById(R.id.root_view)
        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.setTransparent()
        statusBarHelper.commit()
        // The status bar is made transparent, so the top padding keeps content from drawing under
        // it.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Blocks the main thread for at most three seconds, then continues whether or not the
        // latch reached zero, using whatever packageMap holds by then.
        OptPackageManager.initLatch.await(3, TimeUnit.SECONDS)
        val queriedApps = InstalledAppsProvider.getApps()
        val filteredApps = queriedApps.filter {
            OptPackageManager.packageMap.keys.contains(it.packageName)
        }
        // Package names in this list send an app to the secondary header instead of the main one.
        val appsSet =
                EmptyStringChecker.addAll(ArrayList<String>(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
        filteredApps.forEach { appInfo ->
            val packageName = appInfo.packageName
            // The app's own package is never listed.
            if (packageName == BaseApplication.getContext().packageName) {
                return@forEach
            }
            // Apps in the set are listed unchecked under the secondary header
            val flexibleViewType = if (appsSet.contains(packageName)) 1 else 0
            // The last flag makes main-group items (type 0) start checked and secondary items
            // start unchecked.
            val item = BatterySaverItem(flexibleViewType, this, appInfo.packageName, flexibleViewType == 0, selectionCallback)
            if (flexibleViewType == 1) {
                secondaryHeader.items.add(item)
            } else {
                packageNames.add(packageName)
                mainHeader.items.add(item)
            }
        }
        // nextInt(3) yields 0 to 2, so each main-group app adds 3 to 5 minutes; with 4 apps and a
        // roll of 1, the result is 4 * 4 = 16 minutes.
        estimatedMinutes = packageNames.size * (Random.nextInt(3) + 3)
        val descLabelTv = findViewById<TextView>(R.id.desc_label)
        descLabelTv.text = String.format(
            ArrayUtils.getString(R.string.battery_saver_have_d_fast_power_consumption_app), packageNames.size
        )
        mainHeader.expanded = true
        secondaryHeader.expanded = true
        // An empty group gets no header row at all.
        if (mainHeader.items.isNotEmpty()) {
            headers.add(mainHeader)
        }
        if (secondaryHeader.items.isNotEmpty()) {
            headers.add(secondaryHeader)
        }
        adapter = FlexibleAdapter(headers)
        // Both headers are marked expanded just above, so their items show as soon as the list
        // first appears.
        adapter.expandItemsAtStartUp()
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
        recyclerView.addItemDecoration(HeaderItemDecoration())
        saveBatteryButton = findViewById(R.id.save_battery_button)
        saveBatteryButton.setOnClickListener { onSaveButtonClick(it) }
        saveButtonShadow = findViewById(R.id.save_battery_button_shadow)
        appBarLayout = findViewById(R.id.appbar_layout)
        // Posting to rootView defers the animation until after the first layout pass, once views
        // have their sizes.
        rootView.post { startSaveAnimation() }

        EventLogger.log(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                ArrayUtils.countToString(packageNames.size)
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button is routed to the same dialog as the back key.
        when (MenuItemHelper.getItemId("", item)) {
            android.R.id.home -> {
                handleBackPress()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Re-collects checked items at click time and returns without logging or optimizing when none
     * are checked.
     */
    private fun onSaveButtonClick(view: View) {
        val items = headers.flatMap { it.items }.filter { it.checked }
        val checkedCount = items.size
        if (checkedCount == 0) return
        EventLogger.log(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                ArrayUtils.countToString(checkedCount)
        )
        startOptimization()
    }
    override fun onStart() {
        super.onStart()
        PermissionDispatcher.dispatch()
    }
    override fun onStop() {
        super.onStop()
        ArrayUtils.onHostStop(this, this)
    }
    /**
     * Collapses every header so that only header rows remain before the exit animation.
     */
    private fun resetHeaders() = adapter.collapseAll()

    private fun relaunchActivity(activity: BatterySaverDetailActivity) {
        val intent = Intent(activity, BatterySaverDetailActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        activity.startActivity(intent)
    }

    /**
     * For ofFloat(0f, 1f), the animated value is itself the 0 to 1 fraction, and the color is
     * blended per ARGB channel. For example, 0.5 gives the channel-wise midpoint of the two
     * colors.
     */
    private fun updateBackgroundFromAnimator(
            activity: BatterySaverDetailActivity,
            fromColor: Int,
            toColor: Int,
            animation: ValueAnimator
    ) {
        val animatedFraction = animation.animatedValue as Float
        val color = activity.argbEvaluator.evaluate(animatedFraction, fromColor, toColor) as Int
        activity.appBarLayout.setBackgroundColor(color)
        activity.rootView.setBackgroundColor(color)
        activity.toolbar.setBackgroundColor(color)
    }

    private fun startSaveAnimation() {
        saveBatteryButton.startFlash()
        // Slides the list back to its resting vertical position over the same 160 ms as the color
        // fade.
        recyclerView.animate().translationY(0f).setDuration(160).start()
        val redColor = ContextCompat.getColor(this, R.color.primary_red_top)
        val greenColor = ContextCompat.getColor(this, R.color.primary_green_top)
        backgroundAnimator.run {
            duration = 160
            // The shared animator passes through MenuItemHelper.resetAnimator before this method
            // adds its listener.
            MenuItemHelper.resetAnimator(this)
            addUpdateListener {
                // Arguments are green then red, so the header area fades from green to red on
                // open.
                updateBackgroundFromAnimator(this@BatterySaverDetailActivity, greenColor, redColor, it)
            }
            start()
        }
    }
    private fun applyBackgroundColor(
            activity: BatterySaverDetailActivity,
            redColor: Int,
            greenColor: Int,
            animation: ValueAnimator
    ) {
        // Uses animatedFraction, which for this 0 to 1 animator equals the animated value; red to
        // green is the reverse of the opening fade.
        val color = activity.argbEvaluator.evaluate(animation.animatedFraction, redColor, greenColor) as Int
        activity.rootView.setBackgroundColor(color)
        activity.toolbar.setBackgroundColor(color)
        activity.appBarLayout.setBackgroundColor(color)
    }

    /**
     * Fades the background from red to green over 1000 ms while the visible rows slide left one by
     * one. The done page is scheduled to open 760 ms later.
     */
    private fun startExitAnimation(container: ViewGroup) {
        val redColor = ContextCompat.getColor(this, R.color.primary_red_top)
        val greenColor = ContextCompat.getColor(this, R.color.primary_green_top)
        backgroundAnimator.apply {
            duration = 1000
            addUpdateListener {
                applyBackgroundColor(this@BatterySaverDetailActivity, redColor, greenColor, it)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // The final green is also applied to the list and the button container so they
                    // match the header at the end.
                    recyclerView.setBackgroundColor(greenColor)
                    container.setBackgroundColor(greenColor)
                }
            })
            start()
        }
        // Slide the visible rows out one after another
        recyclerView.layoutManager?.run {
            // Walks positions from 0 and stops at the first position with no laid-out view, so
            // only rows currently on screen are animated.
            var index = 0
            var child = findViewByPosition(index)
            while (child != null) {
                // Row i starts after i * 220 ms and lasts max(600 - 140i, 100) ms: row 0 takes 600
                // ms, row 2 starts at 440 ms and takes 320 ms, and row 4 starts at 880 ms and
                // takes the 100 ms floor.
                ViewCompat.animate(child)
                        .translationX(-child.width.toFloat())
                        .setDuration((600 - index * 140L).coerceAtLeast(100L))
                        .setStartDelay(index * 220L)
                        .setInterpolator(CubicBezierInterpolator(0.4f, 0f, 0.2f, 1f))
                        .start()
                child = findViewByPosition(++index)
            }
        }
        // At 760 ms, later rows and the 1000 ms color fade may still be running when the done page
        // opens.
        handler.postDelayed({ showDonePage() }, 760)
    }

    private fun showDonePage() {
        // Skips recording and navigation if the activity already began finishing before the
        // delayed post ran.
        if (isFinishing) {
            return
        }
        OptimizeRecord.saveTime(System.currentTimeMillis())
        val param = DonePageUtils.DoneParam()
        param.setTitle(getString(R.string.battery_saver_title))
        val desc = getString(R.string.battery_saver_done_desc_title)
        MenuItemHelper.setDescription("", desc, param, desc)
        // Converts the estimate to milliseconds; 16 minutes becomes 960000.
        param.time = estimatedMinutes * 60 * 1000L
        DonePageUtils.startPreActivity(this, param, StringDecoder.decode(""))
        // Finishing after launching keeps this screen out of the back stack.
        finish()
    }
    fun startOptimization() {
        // A missing secure setting counts as 0, which leads to the local-animation branch.
        val settingValue = try {
            Settings.Secure.getInt(
                BaseApplication.getContext().contentResolver, StringDecoder.decode("")
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            0
        }
        val containsPackage = if (settingValue == 1) {
            // Matching is case-insensitive with the default locale; a null setting string makes
            // the safe-call chain null, and == true turns that into false.
            Settings.Secure.getString(
                BaseApplication.getContext().contentResolver, StringDecoder.decode("")
            )?.lowercase(Locale.getDefault())?.contains(BaseApplication.getContext().packageName.lowercase(Locale.getDefault())) ==
                    true
        } else {
            false
        }
        val overlayAllowed = !PermissionUtils.needsRequest()
        // Hands off only when the setting lists this package and no overlay request is needed; the
        // extra carries the checked packages from both headers, main first.
        if (containsPackage && overlayAllowed) {
            val intent = Intent(this, BatterySaverOptimizeActivity::class.java)
            intent.putExtra(StringDecoder.decode(""), ArrayList<String>().also {
                it.addAll(mainHeader.getSelectedPackages())
                it.addAll(secondaryHeader.getSelectedPackages())
            })
            startActivity(intent)
            finish()
        } else {
            // Otherwise the list is collapsed, scrolled to the top and the app bar expanded, so
            // that the exit animation's row slide starts from position 0.
            resetHeaders()
            recyclerView.layoutManager?.scrollToPosition(0)
            appBarLayout.setExpanded(true, false)
            mainHeader.expanded = false
            secondaryHeader.expanded = false
            // Pushes the collapsed headers back to the adapter after both are marked not expanded.
            adapter.updateDataSet(headers, false)
            saveButtonShadow.visibility = View.GONE
            saveBatteryButton.visibility = View.GONE
            val container = findViewById<ViewGroup>(R.id.save_battery_button_container)
            container.elevation = 0f
            container.setBackgroundColor(Color.parseColor(StringDecoder.decode("")))
            // Waits 500 ms after hiding the button before starting the exit animation.
            handler.postDelayed({ startExitAnimation(container) }, 500)
        }
    }

    fun handleBackPress() {
        ArrayUtils.showPreventBackDialog(this, this,
                PreventBackDialogInfo(
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                ) {
                    // The dialog's confirm action only proceeds when the save button is enabled,
                    // which selectionCallback ties to at least one item being checked.
                    if (saveBatteryButton.isEnabled) {
                        startOptimization()
                    }
                }
        )
    }
    /**
     * Starts false and changes only through setPreventBack.
     */
    private var preventBack = false
}
