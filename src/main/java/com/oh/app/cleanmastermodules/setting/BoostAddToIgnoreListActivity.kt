/*
 * Lets the user pick packages to add to the boost ignore list. onCreate takes every package name
 * from OptPackageManager that IgnoreListManager.ignoreList does not already hold, wraps each one
 * in an AddToBoostIgnoreListItem and shows them in a list. The add button copies the package names
 * of checked items into ignoreList, saves the whole list through IgnoreListManager and closes the
 * screen. When the screen is destroyed, every item is marked cancelled.
 */
package com.oh.app.cleanmastermodules.setting

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.IgnoreListManager
import common.app.module.core.StatusBarHelper
import com.oh.app.cleanmastermodules.setting.item.AddToBoostIgnoreListItem
import com.oh.app.cleanmastermodules.setting.item.IgnoreItemDecoration
import com.oh.app.packagemanager.OptPackageManager
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class BoostAddToIgnoreListActivity : BaseAppCompatActivity() {
    lateinit var adapter: FlexibleAdapter<AddToBoostIgnoreListItem>
    /**
     * Holds the same item objects the adapter shows, so the checked flags read when adding are the
     * ones the user toggled.
     */
    val ignoreItems: MutableList<AddToBoostIgnoreListItem> = ArrayList()

    companion object {
        fun addSelectedToIgnoreList(activity: BoostAddToIgnoreListActivity, view: View) {
            // Checked items are collected first and their names appended afterwards. A name
            // already in ignoreList is never offered, because onCreate filtered those out.
            ArrayList<AddToBoostIgnoreListItem>().run {
                activity.ignoreItems.forEach {
                    if (it.checked) {
                        add(it)
                    }
                }

                forEach {
                    IgnoreListManager.ignoreList.add(it.packageName)
                }
            }

            // The whole list is saved, so earlier entries are persisted along with the new ones.
            IgnoreListManager.save(IgnoreListManager.ignoreList)
            activity.finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.oh.app.R.layout.activity_add_to_boost_ignore_list)
        StatusBarHelper.attach(this).apply {
            setup()
            applyStyle()
        }
        // Pads the root by the status bar height so the content starts below the status bar.
        findViewById<ViewGroup>(com.oh.app.R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(com.oh.app.R.id.toolbar))

        ArrayList<String>().run {
            OptPackageManager.packageNames().forEach {
                if (!IgnoreListManager.ignoreList.contains(it)) {
                    add(it)
                }
            }
            forEach {
                ignoreItems.add(AddToBoostIgnoreListItem(this@BoostAddToIgnoreListActivity, it))
            }
        }
        adapter = FlexibleAdapter(ignoreItems)

        findViewById<RecyclerView>(com.oh.app.R.id.recycler_view).run {
            layoutManager = SmoothScrollLinearLayoutManager(this@BoostAddToIgnoreListActivity)
            adapter = this@BoostAddToIgnoreListActivity.adapter
            addItemDecoration(IgnoreItemDecoration())
        }

        findViewById<View>(com.oh.app.R.id.add_button).setOnClickListener {
            addSelectedToIgnoreList(this, it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        ignoreItems.forEach {
            it.cancelled = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button closes the screen, and the call still falls through to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
