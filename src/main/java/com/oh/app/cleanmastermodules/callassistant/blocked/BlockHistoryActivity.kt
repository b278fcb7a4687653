/*
 * Shows the stored blocked-call history grouped into expandable date headers, lets the user select
 * entries and removes the selected ones. The headers list is the single in-memory model: onCreate
 * fills it from CallAssistantSettings.getBlockedItems, and the adapter, the selection toggles and
 * the remove button all read or change it. Removal updates the list and the adapter first, then
 * rewrites the persisted BlockedData in the preference store. Each selection change re-runs
 * updateRemoveButton so the button stays enabled only while something is selected.
 */
package com.oh.app.cleanmastermodules.callassistant.blocked

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.CallAssistantSettings
import common.app.module.core.FlexibleItem
import common.app.module.core.MenuItemHelper
import common.app.module.core.PreferenceStore
import common.app.module.core.StatusBarHelper
import common.app.module.core.StringHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.callassistant.data.BlockedData
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.text.SimpleDateFormat
import java.util.Date

class BlockHistoryActivity : BaseAppCompatActivity() {
    private lateinit var removeButton: Button
    /**
     * Each entry is one date group holding its BlockedItem children. Groups are added in the order
     * their date string is first seen and dropped once they run empty.
     */
    private val headers = arrayListOf<BlockedHead>()
    /**
     * The formatted string of a block time is the grouping key, so entries whose times format to
     * the same text share one header.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat(StringHelper.decode(""))
    private lateinit var adapter: FlexibleAdapter<IFlexible<*>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_assistant_block_history)
        with(StatusBarHelper.from(this)) {
            setTranslucent()
            apply()
        }
        findViewById<View>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)

        // The adapter is given only the headers; their children appear through the expandable
        // heads, which start out expanded.
        adapter = FlexibleAdapter(headers as List<IFlexible<*>>)
        recyclerView.adapter = adapter
        // Clicks on a header are ignored. Clicking an entry flips its selected flag and rebinds
        // that row so its state view redraws, then refreshes the remove button.
        adapter.addListener(FlexibleAdapter.OnItemClickListener { _: View?, position: Int ->
            val item = adapter.getItem(position)
            if (item is BlockedItem) {
                item.selected = !item.selected
                adapter.notifyItemChanged(position)
                updateRemoveButton()
            }
            true
        })

        // Group blocked entries under one head per formatted date
        val blackListItems = CallAssistantSettings.getBlockedItems()
        // Each stored entry is put under the first header whose date string matches, found by a
        // linear search. For example, entries formatting to A, B, A yield two headers, A holding
        // the first and third entry and B the second.
        blackListItems.forEach {
            val dateString = dateFormat.format(Date(it.blockTime))
            var head = headers.find { head -> TextUtils.equals(dateString, head.date) }
            if (head == null) {
                head = BlockedHead(dateString)
                headers.add(head)
            }
            head.items.add(BlockedItem(it))
        }
        adapter.updateDataSet(headers as List<IFlexible<*>>, false)

        removeButton = findViewById(R.id.remove_button)
        // Only headers in the adapter's current items are scanned; their selected children are
        // detached from the header and their data is gathered for the persistent removal.
        removeButton.setOnClickListener {
            val removeList = arrayListOf<BlockedData.Item>()
            adapter.currentItems.forEach {
                if (it is BlockedHead) {
                    val items: ArrayList<BlockedItem> = arrayListOf()
                    it.items.forEach { subItem -> if (subItem.selected) items.add(subItem) }
                    it.items.removeAll(items)

                    items.forEach { removeItem -> removeList.add(removeItem.data) }
                }
            }

            // An explicit iterator lets headers be removed while walking the list; a head left
            // with no entries is dropped so no empty date label remains.
            val iterator: MutableIterator<BlockedHead> = headers.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().items.isEmpty()) {
                    iterator.remove()
                }
            }

            adapter.updateDataSet(headers as List<IFlexible<*>>, true)
            // After removal nothing is selected any more, so this call turns the button back to
            // its disabled grey state.
            updateRemoveButton()

            if (removeList.isNotEmpty()) {
                val store = PreferenceStore.getStore(CallAssistantSettings.prefName)
                val data = store.get(CallAssistantSettings.blockedKey, BlockedData::class.java, BlockedData())!!
                // The stored data is reloaded, so entries are matched by phone number and block
                // time instead of by identity. Any stored duplicates with the same pair are
                // removed along with them.
                data.items.removeAll { item -> removeList.any { it.phoneNumber == item.phoneNumber && it.blockTime == item.blockTime } }
                store.put(CallAssistantSettings.blockedKey, data)
            }
        }
    }

    /**
     * Scans every child of every header and enables the button if any one is selected. Unlike the
     * input screen, it restyles the button on each call, even when the state does not change.
     */
    private fun updateRemoveButton() {
        var enabled = false
        headers.forEach { it.items.forEach { item -> if (item.selected) enabled = true } }
        if (enabled) {
            removeButton.isEnabled = true
            removeButton.setBackgroundResource(R.drawable.primary_button_green)
            removeButton.setTextColor(ContextCompat.getColor(this, R.color.white_color))
        } else {
            removeButton.isEnabled = false
            removeButton.setBackgroundResource(R.drawable.primary_button_gray)
            removeButton.setTextColor(ContextCompat.getColor(this, R.color.black_36_transparent))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (MenuItemHelper.getItemId("", item) == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
