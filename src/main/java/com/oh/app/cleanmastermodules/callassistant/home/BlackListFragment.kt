/*
 * Shows the stored black list as expandable rows and lets the user add numbers through a popup at
 * the bottom of the screen. updateItems copies the entries from CallAssistantSettings into the
 * items list that the FlexibleAdapter displays. A ContentObserver registered on PreferenceStore
 * rebuilds that list while the view exists. Row actions come back through ItemActionListener: a
 * removal edits the local list and then storage, and a call hands the number to PhoneCallHelper.
 * The companion helpers create the popup once, dim the screen behind it with an overlay added to
 * the activity content, and remove the dimming when the popup is dismissed.
 */
package com.oh.app.cleanmastermodules.callassistant.home

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import common.app.modules.core.CallAssistantSettings
import common.app.modules.core.FlexibleItem
import common.app.modules.core.PreferenceStore
import common.app.modules.core.StringHelper
import common.app.modules.core.CollectionsUtils
import common.app.modules.core.PhoneCallHelper

import com.oh.app.R
import com.oh.app.cleanmastermodules.callassistant.blacklist.ContractsImportActivity
import com.oh.app.cleanmastermodules.callassistant.blacklist.InputNumbersActivity
import com.oh.framework.app.base.BaseAppCompatActivity

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class BlackListFragment : Fragment(), BlackListItem.ItemActionListener {

    private lateinit var activity: BaseAppCompatActivity

    // Dimming overlay shown behind the popup window
    private lateinit var backgroundView: View
    /**
     * Made visible by updateItems when a rebuild produces no rows, and hidden when it produces
     * any.
     */
    private lateinit var emptyContainer: View
    private lateinit var recyclerView: RecyclerView

    /**
     * Backing list shared with the adapter: updateItems rebuilds it in place and onRemove edits
     * it, each followed by updateDataSet.
     */
    private val items = ArrayList<BlackListItem>()

    /**
     * Null until the first add-button click, then created once and reused; the dismiss helpers
     * rely on it being set by then.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Runs the delayed popup dismissals on the looper of the thread that constructed the fragment.
     */
    private val handler = Handler()

    val rootView: View
        get() = requireView()

    private lateinit var adapter: FlexibleAdapter<IFlexible<*>>

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that is not a BaseAppCompatActivity throws ClassCastException here.
        activity = context as BaseAppCompatActivity

        // A new overlay is stacked on top of the activity content on each attach, and it starts
        // transparent and GONE until showPopupWindow fades it in.
        backgroundView = View(activity)
        backgroundView.alpha = 0f
        backgroundView.visibility = View.GONE
        backgroundView.setBackgroundColor(ContextCompat.getColor(activity, R.color.black_60_transparent))
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        contentView?.addView(backgroundView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.call_assistant_fragment_block_list, container, false)

        emptyContainer = layout.findViewById(R.id.empty_container)
        recyclerView = layout.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(activity)

        // The adapter is built on the same items list, so changes made in updateItems are already
        // in its data when updateDataSet refreshes the display.
        adapter = FlexibleAdapter(items as List<IFlexible<*>>)
        recyclerView.adapter = adapter
        eu.davidea.flexibleadapter.utils.Log.d(StringHelper.decode(""), true)
        adapter.setAutoScrollOnExpand(true)
        // Fills the rows only when the stored list differs from what items already holds.
        if (updateItems()) {
            adapter.updateDataSet(items as List<IFlexible<*>>, false)
        }

        // Paired with unregisterObserver in onDestroyView, so refreshes happen only while the
        // views that updateItems touches exist.
        PreferenceStore.registerObserver(StringHelper.decode(""),
                StringHelper.decode(""), blackListObserver)

        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        PreferenceStore.unregisterObserver(blackListObserver)
    }

    /**
     * Property initializers run at construction, so the observer exists before onCreateView
     * registers it; it skips the adapter refresh when the stored content matches the rows.
     */
    private val blackListObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            if (updateItemsIfChanged(this@BlackListFragment)) {
                adapter.updateDataSet(items as List<IFlexible<*>>, false)
            }
        }
    }

    /**
     * The local list changes first and storage second, so if the write fires blackListObserver and
     * the stored list then matches items, updateItems reports no change and no second refresh
     * occurs.
     */
    override fun onRemove(item: BlackListItem) {
        items.remove(item)
        // Only this user-driven update passes true as the adapter's animate flag; refreshes from
        // storage pass false.
        adapter.updateDataSet(items as List<IFlexible<*>>, true)
        CallAssistantSettings.removeBlackListNumbers(CollectionsUtils.listOf(item.phoneNumber))
    }

    override fun onCall(item: BlackListItem) {
        PhoneCallHelper.call(activity, item.phoneNumber)
    }

    // Rebuilds the item list from the stored black list; returns true if anything changed.
    private fun updateItems(): Boolean {
        // Counts are compared first, and the per-index check runs only when they match, so
        // items[i] is in range; for example, stored [A, B] against shown [A, C] has equal size,
        // differs at index 1, and rebuilds every row.
        val data = CallAssistantSettings.getBlackListItems()
        var changed = false
        if (data.size != items.size
            || (0 until data.size).any { i -> !TextUtils.equals(items[i].name, data[i].name)
                || !TextUtils.equals(items[i].phoneNumber, data[i].phoneNumber) }) {
            changed = true
            items.clear()
            data.forEach {
                val item = BlackListItem(it.name, it.phoneNumber)
                // Each rebuilt row reports its remove and call actions back to this fragment.
                item.listener = this
                items.add(item)
            }
            emptyContainer.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
        }
        return changed
    }

    companion object {

        /**
         * Public entry for the add button; a click while the popup is already showing changes
         * nothing.
         */
        @JvmStatic
        fun onAddButtonClick(fragment: BlackListFragment, view: View) = showPopupWindow(fragment, view)

        private fun onCancelClick(fragment: BlackListFragment, view: View) {
            fragment.popupWindow!!.dismiss()
        }

        private fun openInputNumbers(fragment: BlackListFragment, view: View) {
            fragment.activity.startActivity(Intent(fragment.activity, InputNumbersActivity::class.java))

            // The popup closes 500 ms after the new activity starts, and that dismissal also fades
            // the overlay through the dismiss listener.
            fragment.handler.postDelayed({ dismissPopupAfterInput(fragment) }, 500)
        }

        private fun openContractsImport(fragment: BlackListFragment, view: View) {
            fragment.activity.startActivity(Intent(fragment.activity, ContractsImportActivity::class.java))

            fragment.handler.postDelayed({ dismissPopupAfterImport(fragment) }, 500)
        }

        private fun dismissPopupAfterInput(fragment: BlackListFragment) {
            fragment.popupWindow!!.dismiss()
        }

        private fun dismissPopupAfterImport(fragment: BlackListFragment) {
            fragment.popupWindow!!.dismiss()
        }

        private fun updateItemsIfChanged(fragment: BlackListFragment): Boolean {
            return fragment.updateItems()
        }

        private fun showPopupWindow(fragment: BlackListFragment, view: View) {
            // The window and its click listeners are created once, and each listener captures this
            // fragment.
            if (fragment.popupWindow == null) {
                val contentView = LayoutInflater.from(fragment.activity)
                    .inflate(R.layout.call_assistant_chose_method_popup_window, null)
                fragment.popupWindow = PopupWindow(contentView)
                fragment.popupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT
                fragment.popupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Focusable and outside-touchable with a background drawable set, so a touch
                // outside the popup closes it.
                fragment.popupWindow!!.isFocusable = true
                fragment.popupWindow!!.isOutsideTouchable = true
                fragment.popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                fragment.popupWindow!!.animationStyle = R.style.CommonPopupWindowStyle

                fragment.popupWindow!!.update()

                // Every dismissal, whether from the cancel button, an outside touch or a delayed
                // helper, fades the overlay out.
                fragment.popupWindow!!.setOnDismissListener { fadeOutBackground(fragment) }

                contentView.findViewById<View>(R.id.item_container_1)
                    .setOnClickListener { openInputNumbers(fragment, it) }

                contentView.findViewById<View>(R.id.item_container_2)
                    .setOnClickListener { openContractsImport(fragment, it) }

                contentView.findViewById<View>(R.id.cancel_button)
                    .setOnClickListener { onCancelClick(fragment, it) }
            }
            // Prevents showing the window twice and restarting the fade-in while it is open.
            if (!fragment.popupWindow!!.isShowing) {
                fragment.backgroundView.visibility = View.VISIBLE
                ViewCompat.animate(fragment.backgroundView).alpha(1f).setDuration(300).start()
                fragment.popupWindow!!.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)

            }
        }

        private fun fadeOutBackground(fragment: BlackListFragment) {
            val view = fragment.backgroundView
            // The overlay becomes GONE only after the 200 ms fade ends, so it stays visible while
            // it animates out.
            ViewCompat.animate(view).alpha(0f).setDuration(200).withEndAction { hideBackground(fragment) }.start()
        }

        private fun hideBackground(fragment: BlackListFragment) {
            fragment.backgroundView.visibility = View.GONE
        }
    }
}
