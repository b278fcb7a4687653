/*
 * Shows the package names in the boost ignore list and lets the user remove them or open
 * BoostAddToIgnoreListActivity to add more. onCreate builds one IgnoreItem per stored name and
 * creates the adapter only when the list is non-empty. Each item calls onItemRemove, which deletes
 * the name from IgnoreListManager, saves, and updates the shown list. onRestart rebuilds the items
 * from the stored list, so names added on the add screen appear on return.
 */
package com.oh.app.cleanmastermodules.setting

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.IgnoreListManager
import common.app.module.core.StatusBarHelper
import com.oh.app.cleanmastermodules.setting.item.IgnoreItem
import com.oh.app.cleanmastermodules.setting.item.IgnoreItemDecoration
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class BoostIgnoreListActivity : BaseAppCompatActivity() {
    lateinit var recyclerView: RecyclerView
    lateinit var emptyDescView: TextView
    /**
     * Null until a non-empty list is first shown, since onCreate skips creating the adapter when
     * the list is empty.
     */
    var adapter: FlexibleAdapter<IgnoreItem>? = null
    var ignoreItems = ArrayList<IgnoreItem>()
    /**
     * Removes the name from the stored list and saves it, then drops the item from the shown list.
     * When the last item goes, the empty description replaces the list.
     */
    val onItemRemove: (IgnoreItem, String) -> Unit = { item, packageName ->
        IgnoreListManager.ignoreList.remove(packageName)
        IgnoreListManager.save(IgnoreListManager.ignoreList)

        ignoreItems.remove(item)
        adapter!!.updateDataSet(ignoreItems, false)
        if (ignoreItems.size == 0) {
            emptyDescView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    companion object {
        fun openAddActivity(activity: BoostIgnoreListActivity, view: View) {
            activity.startActivity(Intent(activity, BoostAddToIgnoreListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.oh.app.R.layout.activity_phone_boost_ignore_list)
        StatusBarHelper.attach(this).apply {
            setup()
            applyStyle()
        }
        findViewById<ViewGroup>(com.oh.app.R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(com.oh.app.R.id.toolbar))

        emptyDescView = findViewById(com.oh.app.R.id.ignore_empty_desc_text_view)
        recyclerView = findViewById(com.oh.app.R.id.recycler_view)
        // When the stored list is empty, neither the items nor the adapter are created, and
        // visibility stays as the layout defines it.
        if (IgnoreListManager.ignoreList.size != 0) {
            emptyDescView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE

            IgnoreListManager.ignoreList.forEach {
                ignoreItems.add(IgnoreItem(this, it, onItemRemove))
            }

            recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
            adapter = FlexibleAdapter(ignoreItems).also {
                recyclerView.adapter = it
            }
            recyclerView.addItemDecoration(IgnoreItemDecoration())
        }

        findViewById<View>(com.oh.app.R.id.add_button).setOnClickListener {
            openAddActivity(this, it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()

        if (IgnoreListManager.ignoreList.size != 0) {
            emptyDescView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            // Clearing first keeps the entries already shown from being duplicated, since every
            // item is recreated from the stored list.
            ignoreItems.clear()
            IgnoreListManager.ignoreList.forEach {
                ignoreItems.add(IgnoreItem(this, it, onItemRemove))
            }
            // Covers a screen that opened empty, where onCreate never created the adapter or the
            // layout manager.
            if (adapter == null) {
                adapter = FlexibleAdapter(ignoreItems)
                recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
                recyclerView.adapter = adapter
            }

            // Pushes the rebuilt list to the adapter, including one that was just created above.
            adapter!!.updateDataSet(ignoreItems, false)
        }
    }
}
