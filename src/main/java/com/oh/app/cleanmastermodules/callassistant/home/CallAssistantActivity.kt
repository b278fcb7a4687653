/*
 * Builds a two-page call-assistant screen: a pager with a black list page and a block mode page,
 * an express ad slot, an add button and a link to the block history screen. onCreate does all the
 * wiring in one pass: it styles the status bar and toolbar, looks up the views and attaches the
 * ad. It then puts the two fragments into the shared SparseArray that the pager adapter reads.
 * Page listeners show the add container only while the first page is settled in view. onDestroy
 * releases the ad view that onCreate created.
 */
package com.oh.app.cleanmastermodules.callassistant.home

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import common.app.module.core.ExpressAdListener
import common.app.module.core.EventLogger
import common.app.module.core.StatusBarHelper
import common.app.module.core.StringDecoder
import com.google.android.material.tabs.TabLayout
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.cleanmastermodules.callassistant.blocked.BlockHistoryActivity
import com.oh.framework.app.base.BaseAppCompatActivity

class CallAssistantActivity : BaseAppCompatActivity() {

    lateinit var addContainer: ViewGroup
    lateinit var adArea: View
    lateinit var adContainer: ViewGroup

    /**
     * Nullable because it is created only in onCreate; onDestroy destroys it only if it was set.
     */
    var expressAdView: OhExpressAdView? = null
    /**
     * Maps pager position to fragment, and the adapter's getCount and getItem read only this
     * array. The keys put in onCreate, 0 and then 1, therefore fix the page order.
     */
    val fragments: SparseArray<Fragment> = SparseArray()

    lateinit var addButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_call_assistant_home)

        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.setTranslucent()
        statusBarHelper.setColor(ContextCompat.getColor(this, R.color.primary_green))
        statusBarHelper.apply()

        val rootView = findViewById<View>(R.id.root_view)
        // The translucent status bar lets content draw beneath it, so the root view is padded down
        // by exactly the status bar height.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        addContainer = findViewById(R.id.add_container)
        addButton = findViewById(R.id.add_button)
        adArea = findViewById(R.id.ad_area)
        adContainer = findViewById(R.id.ad_container)

        val analytics = AdAnalytics(StringDecoder.decode(""), StringDecoder.decode(""))
        analytics.track()

        expressAdView = OhExpressAdView(this, StringDecoder.decode(""))
        expressAdView!!.setExpressAdViewListener(ExpressAdListener(analytics, this@CallAssistantActivity))
        // The container is cleared first so the new ad view is its only child.
        adContainer.removeAllViews()
        adContainer.addView(expressAdView)

        EventLogger.logEvent(StringDecoder.decode(""), null)

        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)

        val fragmentManager = supportFragmentManager
        // Reuses a fragment the fragment manager already holds under this tag, for example after
        // the activity is recreated. Only if none is found is a new instance made, which avoids a
        // second copy.
        var blackListFragment = fragmentManager.findFragmentByTag(StringDecoder.decode("")) as BlackListFragment?
        if (blackListFragment == null) {
            blackListFragment = BlackListFragment()
        }
        fragments.put(0, blackListFragment)

        var blockModeFragment = fragmentManager.findFragmentByTag(StringDecoder.decode("")) as BlockModeFragment?
        if (blockModeFragment == null) {
            blockModeFragment = BlockModeFragment()
        }
        fragments.put(1, blockModeFragment)

        // With this behavior only the page in view is resumed; the other page is held no further
        // than started.
        val adapter = object : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size()
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }
        }
        viewPager.adapter = adapter
        // A limit of 1 keeps one neighbour page alive on each side, so with two pages neither is
        // ever torn down while swiping.
        viewPager.offscreenPageLimit = 1
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.black_54_transparent), ContextCompat.getColor(this, R.color.primary_green))
        // setupWithViewPager builds the tabs from the adapter, so the loop below must run after it
        // to give each tab its text.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    addContainer.visibility = View.VISIBLE
                } else {
                    addContainer.visibility = View.INVISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // State 0 is ViewPager's idle state and 1 is dragging. The add button hides as
                // soon as a drag starts and returns only once scrolling has stopped on page 0.
                // Settling (2) leaves the visibility unchanged.
                when (state) {
                    0 -> if (viewPager.currentItem == 0) {
                        addContainer.visibility = View.VISIBLE
                    }
                    1 -> addContainer.visibility = View.INVISIBLE
                }
            }

        })
        val tabCount = tabLayout.tabCount
        for (i in 0 until tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                if (i == 0) {
                    tab.setText(R.string.call_assistant_black_list)
                } else if (i == 1) {
                    tab.setText(R.string.call_assistant_block_strategy)
                }
            }
        }

        // Copied into a non-null val so that the click lambda captures one fixed fragment
        // reference.
        val fragment: BlackListFragment = blackListFragment
        addButton.setOnClickListener { view ->
            onAddButtonClick(fragment, view)
        }

        findViewById<View>(R.id.block_history_label).setOnClickListener { view ->
            openBlockHistory(this@CallAssistantActivity, view)
        }

        EventLogger.logEvent(StringDecoder.decode(""), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (expressAdView != null) {
            expressAdView!!.destroy()
        }
    }

    /**
     * The toolbar's up arrow finishes the screen, and the result still comes from the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        @JvmStatic
        fun onAddButtonClick(fragment: BlackListFragment, view: View) {
            // Defers the fragment's handler onto its root view's message queue, so it runs after
            // the current click dispatch rather than inside it.
            fragment.rootView.post { BlackListFragment.onAddButtonClick(fragment, view) }
        }

        @JvmStatic
        fun openBlockHistory(activity: CallAssistantActivity, view: View) {
            val intent = Intent(activity, BlockHistoryActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP: if the history screen is already in the task, the screens
            // above it are removed and that instance receives the intent instead of a new copy
            // being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }

}
