/*
 * Lists the apps TrustHelper reports as trusted, one IgnoreItem each, in a RecyclerView backed by
 * a FlexibleAdapter. Each item is given onItemRemove as its callback. Removing an item drops its
 * trust, takes it out of both the local list and the adapter, and shows the empty text once none
 * are left. If there are no trusted apps at creation, onCreate shows the empty text and returns
 * before the adapter is ever assigned.
 */
package com.oh.app.cleanmastermodules.setting

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import core.app.module.common.FlexibleItem
import core.app.module.common.StatusBarHelper
import com.app.module.common.TrustHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.setting.item.IgnoreItem
import com.oh.app.cleanmastermodules.setting.item.IgnoreItemDecoration
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class VirusIgnoreListActivity : BaseAppCompatActivity() {

    /**
     * Holds the same items as the adapter; onItemRemove updates both so that isEmpty on this list
     * tells when the last one is gone.
     */
    val items: MutableList<FlexibleItem<*>> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virus_ignore_list)

        StatusBarHelper.of(this)
                .transparentStatusBar()
                .fitWindow()

        findViewById<ViewGroup>(R.id.root_view).apply {
            setPadding(0, StatusBarHelper.getStatusBarHeight(), 0, 0)
        }

        setSupportActionBar(findViewById(R.id.toolbar))

        val emptyView = findViewById<View>(R.id.empty_text)
        TrustHelper.getTrustedApps().forEach { items.add(IgnoreItem(this, it, ::onItemRemove)) }
        // The early return leaves the adapter unassigned, which is safe for onItemRemove only
        // because no item exists to call it.
        if (items.size == 0) {
            emptyView.visibility = View.VISIBLE
            return
        }

        adapter = FlexibleAdapter(items)

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = SmoothScrollLinearLayoutManager(this@VirusIgnoreListActivity)
            adapter = this@VirusIgnoreListActivity.adapter
            addItemDecoration(IgnoreItemDecoration())
        }
    }

    lateinit var adapter: FlexibleAdapter<FlexibleItem<*>>

    /** The app is trusted no more: the scan finds it again. */
    private fun onItemRemove(item: IgnoreItem, packageName: String) {
        TrustHelper.removeTrust(packageName)
        items.remove(item)
        // The adapter removes by position, so the item's position is looked up in the adapter
        // rather than in the local list.
        adapter.removeItem(adapter.getGlobalPositionOf(item))
        if (items.isEmpty()) {
            findViewById<View>(R.id.empty_text).visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
