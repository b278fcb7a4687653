/*
 * Shows the antivirus result screen: a count label, a fix button and a list of setting rows plus
 * one row per flagged package, all held in one LinkedList that is fed to a FlexibleAdapter. Each
 * finished row removal lowers AntiVirusCounter.count and refreshes the label. At zero, the rows
 * slide out, the background fades from red to green, and ScanResultHelper.finish runs. The fix
 * button or the exit dialog's confirm starts a batch run. It enables disabled settings, waits,
 * then walks the flagged packages one at a time through the clicked flag, removeCallback and
 * onRestart.
 */
package com.oh.app.cleanmastermodules.antivirus

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

import com.app.module.common.PackageHelper

import com.oh.app.R
import com.oh.app.cleanmastermodules.antivirus.item.DangerousItemDecoration
import com.oh.app.cleanmastermodules.antivirus.item.VirusDangerousItem
import com.oh.app.view.FlashButton
import com.oh.framework.app.base.BaseAppCompatActivity

import core.app.module.common.AntiVirusCounter
import core.app.module.common.AntiVirusSettings
import core.app.module.common.ArrayUtils
import core.app.module.common.BannerItem
import core.app.module.common.CallAssistantItem
import core.app.module.common.CallAssistantSettings
import core.app.module.common.CubicBezierInterpolator
import core.app.module.common.EventLogger
import core.app.module.common.ExitDialogData
import core.app.module.common.HeaderItem
import core.app.module.common.PreferenceStore
import core.app.module.common.PreventBackHost
import core.app.module.common.ScanResultHelper
import core.app.module.common.SettingItem
import core.app.module.common.SmartLockController
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringDecoder

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.util.LinkedList

class AntiVirusDetailActivity : BaseAppCompatActivity(), PreventBackHost {

    private lateinit var toolbar: Toolbar
    private lateinit var rootView: ViewGroup
    private lateinit var descLabel: TextView
    private lateinit var recyclerView: RecyclerView
    /**
     * Read and written only through the PreventBackHost accessors below.
     */
    private var preventBack = false

    /**
     * This same list is handed to the adapter, and the removal callbacks delete from it before
     * removing by adapter position, so the list and the adapter must be changed together.
     */
    private val items = LinkedList<AbstractFlexibleItem<*>>()
    private lateinit var adapter: FlexibleAdapter<AbstractFlexibleItem<*>>
    /**
     * A getter, so a new ExitDialogData is built on each access and its message carries the
     * current count; confirming the dialog runs the batch fix.
     */
    private val exitDialog get() = ExitDialogData(StringDecoder.decode(""),
            ("${StringDecoder.decode("")}${AntiVirusCounter.count}").let {
                val spannableString = SpannableString(it)
                // The span starts at index 2 and covers as many characters as the count has
                // digits, e.g. count 13 gives the range 2 to 4.
                ArrayUtils.applySpan(spannableString, 2, 2 + "${AntiVirusCounter.count}".length)
                spannableString
            },
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")
    ) {
        handleBatchOfItems()
    }

    /**
     * Created during construction with no looper argument, so posted work runs on the thread that
     * built the activity; the batch delay and the finish delay both use it.
     */
    private val handler = Handler()
    /**
     * Used for the call-assistant step and permission results; while it is null, the batch goes
     * straight to finishing.
     */
    private var assistantItem: CallAssistantItem? = null

    /**
     * Back never finishes directly; it always goes through the exit dialog.
     */
    override fun onBackPressed() {
        ArrayUtils.showExitDialog(this, this, exitDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_antivirus_detail)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        rootView = findViewById(R.id.antivirus_detail_root_view)
        descLabel = findViewById(R.id.desc_label)
        recyclerView = findViewById(R.id.recycler_view)

        StatusBarHelper.getInstance(this).apply {
            applyTopInset()
            applyPadding()
        }
        // Pushes content below the status bar by the inset the helper reports.
        rootView.setPadding(0, StatusBarHelper.topInset, 0, 0)

        val desc = resources.getString(R.string.antivirus_detail_desc_num)
        descLabel.text = String.format(desc, AntiVirusCounter.count)

        // Rows with a false flag go to the front and rows with a true flag go to the back, so add
        // order decides the final order.
        items.addItemByPriority(SettingItem(StringDecoder.decode(""),
                AntiVirusSettings.isRealTimeScanOn(),
                ::onItemRemoveAnimFinish))
        items.addItemByPriority(SettingItem(StringDecoder.decode(""),
                AntiVirusSettings.isProtected(),
                ::onItemRemoveAnimFinish))
        if (!SmartLockController.isEnabled) {
            items.addItemByPriority(SettingItem(StringDecoder.decode(""),
                    false,
                    ::onItemRemoveAnimFinish))
        }
        // Its flag is true and its removal listener does nothing, so this row stays at the end and
        // is not counted down.
        items.addItemByPriority(SettingItem(StringDecoder.decode(""),
                true,
                { _ : AbstractFlexibleItem<*> -> }))
        AntiVirusCounter.virusApps.forEach {
            items.addItemByPriority(VirusDangerousItem().apply {
                packageName = it
                activity = this@AntiVirusDetailActivity
                itemRemovedListener = ::onItemRemoveAnimFinish
            })
        }
        // Opens the system details page of the first package row marked clicked; the batch flow
        // sets that mark before calling ScanResultHelper.notify.
        ScanResultHelper.listener = {
            items.filterIsInstance<VirusDangerousItem>().firstOrNull { it.clicked }?.let { PackageHelper.openAppDetails(this, it.packageName) }
        }

        adapter = FlexibleAdapter(items)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
        recyclerView.addItemDecoration(DangerousItemDecoration(needDividedItemCount = AntiVirusCounter.count))

        val flashButton = findViewById<FlashButton>(R.id.fix_button)
        flashButton.setOnClickListener {
            handleBatchOfItems()
            EventLogger.log(StringDecoder.decode(""), null)
        }
        // Posted so the animations start after layout: the button container moves to translationY
        // 0 and alpha 1, and the list moves to translationY 0.
        rootView.post {
            findViewById<ViewGroup>(R.id.fix_button_container).animate()
                    .translationY(0F)
                    .alpha(1f)
                    .setDuration(180)
                    .start()
            recyclerView.animate()
                    .translationY(0F)
                    .setDuration(160)
                    .start()
            flashButton.startFlash()
        }
        // Logs the current on or off state of each protection setting.
        EventLogger.log(StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                if (PreferenceStore.instance.get(AntiVirusSettings.prefName).get(AntiVirusSettings.prefKey, false)) StringDecoder.decode("") else StringDecoder.decode(""),
                StringDecoder.decode(""),
                if (AntiVirusSettings.isRealTimeScanOn()) StringDecoder.decode("") else StringDecoder.decode(""),
                StringDecoder.decode(""),
                if (AntiVirusSettings.isProtected()) StringDecoder.decode("") else StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                if (SmartLockController.isEnabled) StringDecoder.decode("") else StringDecoder.decode(""))
    }

    override fun setPreventBack(b: Boolean) {
        preventBack = b
    }

    override fun getPreventBack(): Boolean {
        return preventBack
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            ArrayUtils.showExitDialog(this, this, exitDialog)
            EventLogger.log(StringDecoder.decode(""), null)
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * Runs on return from the opened details page. A user-clicked row with no removeCallback only
     * animates out if its package is gone. A batch row animates out with its callback if
     * uninstalled; otherwise the callback runs at once so the chain continues. Rows without a view
     * holder are skipped but still unmarked.
     */
    override fun onRestart() {
        super.onRestart()
        items.filterIsInstance<VirusDangerousItem>().let {
            for (item in it) {
                if (item.clicked) {
                    item.viewHolder?.let { holder ->
                        if (item.removeCallback == null) {
                            if (!item.isInstalled()) {
                                // uninstall, animator out
                                item.animateRemove(holder, null)
                            }
                        }
                        item.removeCallback?.let { callback ->
                            if (!item.isInstalled()) {
                                item.animateRemove(holder, callback)
                            } else {
                                callback.invoke()
                            }
                        }
                    }
                    item.clicked = false
                }
            }
        }
    }

    /**
     * Clears the static listener so it no longer refers to this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ScanResultHelper.listener = null
    }

    /**
     * Keeps the exit dialog from outliving the visible activity.
     */
    override fun onStop() {
        super.onStop()
        ArrayUtils.dismissExitDialog(this, this)
    }

    /**
     * After any permission result, the assistant saves its settings key and resumes. On its first
     * run it uses its pending callback; otherwise it uses the batch remover, which re-enters
     * handleBatchOfItems.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        assistantItem?.let {
            CallAssistantSettings.save(it.settingsKey())
            if (it.isFirst) {
                it.invokeAction(it.pendingCallback)
            } else {
                it.invokeAction(::onItemRemoveAnimFinishByBatch)
            }
        }
    }

    /**
     * Single-row removal used by individual row listeners.
     */
    private fun onItemRemoveAnimFinish(item: AbstractFlexibleItem<*>) {
        items.remove(item)
        updateDescAndRemove(item)
    }

    /**
     * Same as onItemRemoveAnimFinish but re-enters the batch so the next pass proceeds.
     */
    private fun onItemRemoveAnimFinishByBatch(item: AbstractFlexibleItem<*>) {
        items.remove(item)
        updateDescAndRemove(item)
        handleBatchOfItems()
    }

    /**
     * Worked order for packages [p, q], real-time scan off, protection on, smart lock off: R; R,P;
     * S,R,P; S,R,P,F; p,S,R,P,F; q,p,S,R,P,F, so packages end up on top in reverse order.
     */
    private fun LinkedList<AbstractFlexibleItem<*>>.addItemByPriority(item: AbstractFlexibleItem<*>) {
        when (item) {
            is VirusDangerousItem, is CallAssistantItem -> addFirst(item)
            is HeaderItem -> addFirst(item)
            is BannerItem -> addFirst(item)
            else -> {
                // Any other item type must be a SettingItem, or the cast throws.
                if ((item as SettingItem).flag) {
                    addLast(item)
                } else {
                    addFirst(item)
                }
            }
        }
    }

    /**
     * The count is lowered first. When it reaches 0, the last row is not removed from the adapter;
     * the whole list animates out instead.
     */
    private fun updateDescAndRemove(item: AbstractFlexibleItem<*>) {
        AntiVirusCounter.count--
        descLabel.text = String.format(resources.getString(R.string.antivirus_detail_desc_num), AntiVirusCounter.count)
        if (AntiVirusCounter.count == 0) {
            animateItemsOut()
        } else if (AntiVirusCounter.count >= 1) {
            adapter.removeItem(adapter.getGlobalPositionOf(item))
        }
    }

    /**
     * Fades the root and toolbar color from red to green over 380 ms, and slides each row left by
     * its own width.
     */
    private fun animateItemsOut() {
        ValueAnimator.ofFloat(0f, 1f).let {
            val evaluator = ArgbEvaluator()
            val fromColor = ContextCompat.getColor(this, R.color.primary_red_top)
            val toColor = ContextCompat.getColor(this, R.color.primary_green_top)
            it.duration = 380
            it.addUpdateListener {
                val fraction = it.animatedFraction
                @Suppress("DEPRECATION")
                (evaluator.evaluate(fraction, fromColor, toColor) as Int).let {
                    rootView.setBackgroundColor(it)
                    toolbar.setBackgroundColor(it)
                }
            }
            it.start()

            recyclerView.layoutManager?.let {
                var view = it.findViewByPosition(0)
                var index = 0
                // Walks positions from 0 until the layout manager has no view, so only rows
                // currently laid out are animated.
                while (view != null) {
                    ViewCompat.animate(view)
                            .translationX(-view.width.toFloat())
                            .setDuration((600 - index * 140L).let { if (it <= 100) 50L else it })
                            .setStartDelay(index * 220L)
                            .setInterpolator(CubicBezierInterpolator(0.40f, 0.0f, 0.20f, 1.0f))
                            .start()
                    index++
                    view = it.findViewByPosition(index)
                }
            }
        }
        // Waits 860 ms so the slide-outs can play before finishing.
        handler.postDelayed(::onScanAnimationEnd, 860)
    }

    private fun onScanAnimationEnd() {
        @Suppress("NAME_SHADOWING")
        if (!isFinishing) {
            ScanResultHelper.finish(this)
            AntiVirusSettings.store.putLong(AntiVirusSettings.keyTime, System.currentTimeMillis())
        }
    }

    private fun handleBatchOfItems() {
        // Only setting rows with a false flag, meaning disabled protections, are handled here.
        items.filterIsInstance<SettingItem>().filter { !it.flag }.let {
            var action: (() -> Unit)? = null
            // Declared as a nullable var before assignment so the delayed post below can invoke it
            // later.
            action = {
                val virusDangerousItems = items.filterIsInstance<VirusDangerousItem>()
                val action: () -> Unit = {
                    val onFinished: () -> Unit = {
                        continueAfterAssistant {
                            continueToFinish {
                                animateItemsOut()
                            }
                        }
                    }
                    val callAssistantItem = assistantItem
                    if (callAssistantItem != null && !callAssistantItem.isDone) {
                        assistantItem!!.fix { item: AbstractFlexibleItem<*> ->
                            items.remove(item)
                            updateDescAndRemove(item)
                            onFinished.invoke()
                        }
                    } else {
                        onFinished.invoke()
                    }
                }
                if (virusDangerousItems.isEmpty()) {
                    action.invoke()
                } else {
                    // Chains the package rows. Each non-last row's callback marks the next row
                    // clicked and notifies; the last row's callback runs the finishing action.
                    // With three rows the order is 0, 1, 2, then finish, each step resumed from
                    // onRestart.
                    var index = 0
                    virusDangerousItems.forEachIndexed { _, item ->
                        val currentIndex = index++
                        if (currentIndex < virusDangerousItems.size - 1) {
                            item.removeCallback = {
                                virusDangerousItems[currentIndex + 1].clicked = true
                                ScanResultHelper.notify(null, null)
                            }
                        } else {
                            item.removeCallback = { action.invoke() }
                        }
                    }
                    // Starts the chain at the first package row.
                    virusDangerousItems[0].clicked = true
                    ScanResultHelper.notify(null, null)
                }
            }
            // With no disabled settings, the chain starts immediately. Otherwise each one is
            // switched on by its type, its action runs, and the chain starts 1200 ms later.
            if (it.isEmpty()) {
                action?.invoke()
            } else {
                for (settingItem in it) {
                    when (settingItem.type) {
                        StringDecoder.decode("") -> AntiVirusSettings.setRealTimeScanOn(true)
                        StringDecoder.decode("") -> AntiVirusSettings.setProtected(true)
                        StringDecoder.decode("") -> SmartLockController.setFlag(true)
                    }
                    settingItem.invokeAction()
                }
                handler.postDelayed({
                    action?.invoke()
                }, 1200)
            }
        }
    }

    /**
     * Runs the callback immediately with no extra step.
     */
    private fun continueAfterAssistant(onFinished: () -> Unit) {
        onFinished.invoke()
    }

    /**
     * Runs the callback immediately with no extra step.
     */
    private fun continueToFinish(onFinished: () -> Unit) {
        onFinished.invoke()
    }

}
