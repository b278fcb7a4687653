/*
 * Lists saved clipboard entries under a select-all header and deletes the checked ones. While the
 * feature is off, it instead asks the user to agree to turn it on. onStart picks between that
 * prompt and loadClipboardItems, and regaining window focus refreshes ClipboardDataManager and
 * rebuilds the list. The header callback and onItemSelect keep each item's checked flag, the
 * header state and the bottom button's positive look in step. The bottom button either stores
 * agreement or slides the checked rows away, deletes them and shows the done page once the
 * animations end.
 */
package com.oh.app.cleanmastermodules.clipboard

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.ClipboardDataManager
import c.a.m.c.CubicBezierInterpolator
import c.a.m.c.EventLogger
import c.a.m.c.FlexibleItem
import c.a.m.c.ItemWrapper
import c.a.m.c.ListHelper
import c.a.m.c.MenuItemHelper
import c.a.m.c.StatusBarHelper
import c.a.m.c.StringHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.clipboard.item.ClipboardHeader
import com.oh.app.cleanmastermodules.clipboard.item.ClipboardItem
import com.oh.app.cleanmastermodules.clipboard.item.ClipboardItemDecoration
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.view.BottomButtonLayout
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class ClipboardManagerActivity : BaseAppCompatActivity() {

    private lateinit var bottomButtonLayout: BottomButtonLayout
    /**
     * Assigned only by loadClipboardItems. The header, onItemSelect and the delete path read it,
     * so they rely on a load having run first.
     */
    private lateinit var items: List<ClipboardItem>
    /**
     * Holds the header first and then every item. This is the list the adapter shows, and it is
     * cleared and refilled on each load.
     */
    private val displayItems = mutableListOf<FlexibleItem<*>>()
    private var adapter: FlexibleAdapter<FlexibleItem<*>>? = null
    /**
     * Used only to post the done page after the delete animations.
     */
    private val handler = Handler()
    private lateinit var recyclerView: RecyclerView
    private lateinit var descLayout: ViewGroup
    private lateinit var descLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clipboard_detail)

        StatusBarHelper.attach(this).apply {
            setTranslucent()
            adjustPadding()
        }
        findViewById<ViewGroup>(R.id.root_view).apply {
            setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        descLabel = findViewById<TextView>(R.id.desc_label)
        descLayout = findViewById<ViewGroup>(R.id.desc_layout)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = SmoothScrollLinearLayoutManager(this@ClipboardManagerActivity)
            addItemDecoration(ClipboardItemDecoration())
        }


        bottomButtonLayout = findViewById<BottomButtonLayout>(R.id.bottom_button_layout).apply {
            // The button starts non-positive because nothing is checked yet.
            setPositive(false)
            flashButton.setOnClickListener { onBottomButtonClick(this@ClipboardManagerActivity, it) }
        }
        EventLogger.logEvent(StringHelper.decode(""), null)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_clipboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (MenuItemHelper.decodeMenuItem("", item)) {
            android.R.id.home -> {
                finish()
            }
            R.id.setting_clipboard_manager -> startActivity(Intent(this, ClipboardSettingActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // When the feature is off, the button text becomes the agree string. onBottomButtonClick
        // recognises prompt mode by that exact text.
        if (ClipboardDataManager.isOpened) {
            loadClipboardItems()
        } else {
            recyclerView.visibility = View.GONE
            bottomButtonLayout.flashButton.text = getString(R.string.agree)
            bottomButtonLayout.setPositive(true)
            bottomButtonLayout.visibility = View.VISIBLE
            descLabel.text = getString(R.string.clipboard_manager_is_not_open)
            descLayout.visibility = View.VISIBLE
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus)
            // Every refocus, for example on returning from the content or settings screen, reloads
            // the list. That reload resets all checks and the header.
            ClipboardDataManager.refreshData { refreshView(this) }
    }

    /**
     * State 0 checks every item and makes the button positive. Any other state unchecks all items
     * and makes it non-positive. The whole list is then redrawn so the rows show their new checks.
     */
    private val header = ClipboardHeader { state ->
        when (state) {
            0 -> {
                items.forEach { it.isChecked = true }
                bottomButtonLayout.setPositive(true)
            }
            else -> {
                items.forEach { it.isChecked = false }
                bottomButtonLayout.setPositive(false)
            }
        }
        adapter?.let { it.notifyDataSetChanged() }
    }

    // Header state: 0 = all checked, 1 = none checked, 2 = partly checked
    private val onItemSelect: () -> Unit = {
        val checkedCount = items.count { it.isChecked }
        when {
            checkedCount == 0 -> {
                header.state = 1
                bottomButtonLayout.setPositive(false)
            }
            // Example with 5 items: 3 checked is in 1 until 5, giving state 2 and a positive
            // button; 5 checked gives state 0; 0 checked gives state 1.
            checkedCount in 1 until items.size -> {
                header.state = 2
                bottomButtonLayout.setPositive(true)
            }
            checkedCount == items.size -> {
                header.state = 0
                bottomButtonLayout.setPositive(true)
            }
        }
        adapter?.let { it.notifyDataSetChanged() }
    }

    /**
     * Passes the entry's info under the same decoded name that ClipboardContentActivity reads, so
     * the two names must stay equal.
     */
    private val onItemClick = { item: ClipboardItem ->
        val intent = Intent(this, ClipboardContentActivity::class.java)
        intent.putExtra(StringHelper.decode(""), item.info)
        startActivity(intent)
    }

    companion object {
        private fun refreshView(clipboardManagerActivity: ClipboardManagerActivity) {
            clipboardManagerActivity.loadClipboardItems()
        }

        /**
         * Runs after a delay, so it is skipped if the activity is already finishing. The screen
         * closes only when no entries remain; otherwise it stays, and the next focus reload shows
         * what is left.
         */
        private fun showDeletedAndFinish(activity: ClipboardManagerActivity) {
            if (!activity.isFinishing) {
                val param = DonePageUtils.DoneParam()
                param.title = activity.getString(R.string.clipboard_manager)
                val title = activity.getString(R.string.deleted)
                MenuItemHelper.reportDone("", title, param, title)
                DonePageUtils.startPreActivity(activity, param, StringHelper.decode(""))

                if (ClipboardDataManager.getData().items.isNullOrEmpty()) activity.finish()
            }
        }

        private fun onBottomButtonClick(clipboardManagerActivity: ClipboardManagerActivity, view: View) {
            // Prompt mode: the agreement is saved and the list loads immediately, without waiting
            // for onStart.
            if (clipboardManagerActivity.bottomButtonLayout.flashButton.text == clipboardManagerActivity.getString(R.string.agree)) {
                ClipboardDataManager.prefs.putBoolean(ClipboardDataManager.SETTING_KEY, true)
                clipboardManagerActivity.loadClipboardItems()
            } else {
                var animateTime = 0L
                var delayTime = 0L
                // Each row's slide lasts 600 − 140·index ms, floored at 100, and its start delay
                // grows by 180 ms for the first three rows and 80 ms after. For three rows: 600
                // ms/180, 460 ms/360, 320 ms/540.
                clipboardManagerActivity.items.filter { it.isChecked }.forEachIndexed { index, item ->
                    animateTime = 600L - index * 140L
                    if (animateTime <= 100) animateTime = 100
                    delayTime += if (index < 3) 180 else 80
                    // Rows without a bound view holder are deleted without any animation.
                    item.viewHolder?.let {
                        ViewCompat.animate(it.itemView).translationX(-it.itemView.width.toFloat())
                                .setDuration(animateTime).setStartDelay(delayTime)
                                .setInterpolator(CubicBezierInterpolator(0.4f, 0f, 0.2f, 1f))
                                .start()
                    }
                    // Deletion happens at once, inside the loop, while the slide only starts
                    // later.
                    ClipboardDataManager.remove(item.info)
                    if (item.info.content == ClipboardDataManager.lastContent) {
                        ClipboardDataManager.clearLastContent()
                    }
                }
                // Waits for the last row's duration plus its delay, for example 320 + 540 = 860 ms
                // for three rows. With nothing checked, both values stay 0 and the done page is
                // posted immediately.
                clipboardManagerActivity.handler.postDelayed({ showDeletedAndFinish(clipboardManagerActivity) }, animateTime + delayTime)
            }
            // Logged in both modes.
            EventLogger.logEvent(StringHelper.decode(""), null)
        }
    }

    private fun loadClipboardItems() {
        // A null entry list becomes empty, which shows the empty message. Each entry gets the
        // shared selection and click callbacks.
        items = ListHelper.unwrap(ItemWrapper(ClipboardDataManager.getData().items?.map { data ->
            ClipboardItem(data, onItemSelect, onItemClick)
        } ?: ArrayList()))
        if (items.isNotEmpty()) {
            descLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            bottomButtonLayout.flashButton.text = getString(R.string.clean_up_immediately)
            bottomButtonLayout.setPositive(false)
            bottomButtonLayout.visibility = View.VISIBLE
            displayItems.clear()
            // The header is reset to "none checked" to match the non-positive button set above.
            header.state = 1
            displayItems.add(header)
            displayItems.addAll(items)
            // A new adapter is built on every load rather than the old one being updated.
            adapter = FlexibleAdapter<FlexibleItem<*>>(displayItems)
            recyclerView.adapter = adapter
        } else {
            bottomButtonLayout.visibility = View.GONE
            recyclerView.visibility = View.GONE
            descLabel.text = getString(R.string.clipboard_empty)
            descLayout.visibility = View.VISIBLE
        }
    }

}
