/*
 * Hosts a two-page pager with an installed-app fragment at position 0 and an APK fragment at
 * position 1, under a tab strip. In onCreate it makes the status bar transparent, pads the root
 * view by the status bar height and turns on the toolbar's up arrow. It then reuses each fragment
 * the fragment manager already holds under its tag, or creates a new one, and serves both from the
 * adapter. Each page selection is logged as an event, and the APK page opens first when the intent
 * extra is true.
 */
package com.oh.app.cleanmastermodules.appmanager

import android.os.Bundle
import android.util.SparseArray
import android.view.MenuItem
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import core.app.module.common.EventLogger
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringHelper
import com.google.android.material.tabs.TabLayout
import com.oh.app.R
import com.oh.app.cleanmastermodules.appmanager.apkinfo.ApkFragment
import com.oh.app.cleanmastermodules.appmanager.appinfo.AppFragment
import com.oh.framework.app.base.BaseAppCompatActivity

class AppManagerActivity : BaseAppCompatActivity() {

    companion object {
        @JvmField
        val EXTRA_OPEN_APK_TAB: String = StringHelper.decode("")
    }

    /**
     * Maps position to fragment; the adapter takes its count and pages from here, so both entries
     * must be put before the adapter is set.
     */
    private val fragments = SparseArray<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_manager)

        StatusBarHelper.attach(this).apply {
            makeTransparent()
            applyLayout()
        }
        findViewById<ViewGroup>(R.id.root_view)
            .setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        // A fragment already held by the manager under the tag is reused; a new one is made only
        // when the lookup returns null.
        supportFragmentManager.let { fm ->
            fragments.put(0, fm.findFragmentByTag(StringHelper.decode("")) as AppFragment? ?: AppFragment())
            fragments.put(1, fm.findFragmentByTag(StringHelper.decode("")) as ApkFragment? ?: ApkFragment())
            // With this behavior only the visible page's fragment is moved to resumed; the other
            // is held at started.
            viewPager.adapter = object : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = fragments.size()
                override fun getItem(position: Int): Fragment = fragments[position]
            }
        }
        // With two fragments this is 1, so the page not shown is kept rather than destroyed.
        viewPager.offscreenPageLimit = fragments.size() - 1
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> EventLogger.logEvent(StringHelper.decode(""), null)
                    1 -> EventLogger.logEvent(StringHelper.decode(""), null)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // This runs after the listener is attached, so switching to page 1 here also goes through
        // onPageSelected.
        if (intent.getBooleanExtra(EXTRA_OPEN_APK_TAB, false)) {
            viewPager.currentItem = 1
        }

        // The first color is for unselected tabs, the second for the selected tab.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.white_72_transparent),
            ContextCompat.getColor(this, R.color.white_color))
        // The tabs are rebuilt from the adapter, which gives no page titles, so their texts are
        // set in the loop below.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white_color))
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                when (i) {
                    0 -> tab.setText(R.string.app_manager_tab_app_info_title)
                    1 -> tab.setText(R.string.app_manager_tab_apk_info_title)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the activity, and the result still comes from the superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
