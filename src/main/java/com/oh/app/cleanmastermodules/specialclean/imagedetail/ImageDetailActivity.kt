/*
 * Shows junk items handed over through JunkCleaner's shared list, split by junk type into two or
 * three PreviewFragment tabs in a ViewPager, and lets the user delete the marked items of the
 * visible tab. onCreate reads the intent extras, drains JunkCleaner.junkInfos into three lists,
 * builds one fragment per tab keyed by position, and then wires up the pager, the tabs and the
 * bottom button. The button label is recomputed by updateDeleteSize from the current fragment's
 * headers. That happens on page scroll and selection, on each onChange from a fragment, and after
 * a deletion. The caller must fill JunkCleaner.junkInfos before starting this activity, because
 * the list is emptied here.
 */
package com.oh.app.cleanmastermodules.specialclean.imagedetail

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import common.app.module.core.DimenUtils
import common.app.module.core.EventLogger
import common.app.module.core.FileSizeFormatter
import common.app.module.core.JunkCleaner
import common.app.module.core.OnChangeListener
import common.app.module.core.ScreenUtils
import common.app.module.core.StatusBarHelper
import common.app.module.core.StringDecoder
import com.google.android.material.tabs.TabLayout
import com.oh.app.R
import com.oh.app.view.BottomButtonLayout
import com.oh.clean.data.AppJunkInfo
import com.oh.framework.app.base.BaseAppCompatActivity

class ImageDetailActivity : BaseAppCompatActivity(), OnChangeListener {

    /**
     * Intent extra keys, decoded once when the class loads and shared with the code that launches
     * this activity.
     */
    companion object {
        @JvmField
        val extraType = StringDecoder.decode("")
        @JvmField
        val extraTitle = StringDecoder.decode("")
        @JvmField
        val extraSourcePath = StringDecoder.decode("")
    }
    /**
     * Prefix for the event names logged when the screen is left; it stays empty if the extra is
     * missing.
     */
    private var sourcePath = ""

    private lateinit var bottomLayout: BottomButtonLayout

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    /**
     * Fragments by tab position. Its size is the page count: two entries for category 6 and three
     * for every other category.
     */
    private val fragments = SparseArray<PreviewFragment>()
    /**
     * Read from the extraType extra. A value of -1 means the extra is missing and ends the
     * activity. It also picks the tab titles and the tab for one junk type.
     */
    private var category: Int = 0

    /**
     * Items for tab positions 0, 1 and 2, filled once in onCreate and handed to the matching
     * fragment.
     */
    private val firstTabItems: MutableList<AppJunkInfo> = mutableListOf()
    private val secondTabItems: MutableList<AppJunkInfo> = mutableListOf()
    private val thirdTabItems: MutableList<AppJunkInfo> = mutableListOf()

    /**
     * Logs after the default back handling. The event name is sourcePath followed by a decoded
     * suffix.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        EventLogger.logEvent(sourcePath + StringDecoder.decode(""), null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_clean_image_detail)

        val statusBar = StatusBarHelper.attach(this)
        statusBar.setTranslucent()
        statusBar.setColor(ContextCompat.getColor(this, R.color.primary_green))
        statusBar.commit()
        // The status bar is made translucent, so the root is padded by its height to keep the
        // content from drawing under it.
        findViewById<View>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = intent?.getStringExtra(extraTitle)

        bottomLayout = findViewById(R.id.bottom_button_layout)

        sourcePath = intent?.getStringExtra(extraSourcePath) ?: ""
        category = intent?.getIntExtra(extraType, -1) ?: -1
        // The activity finishes before any data is taken from JunkCleaner, so the shared lists are
        // left untouched when the category is missing.
        if (category == -1){
            finish()
            return
        }

        // The items are copied and then the shared list is cleared, so this activity alone holds
        // them; a second read of JunkCleaner.junkInfos finds it empty.
        JunkCleaner.pendingInfos.clear()
        val data = mutableListOf<AppJunkInfo>().apply {
            addAll(JunkCleaner.junkInfos)
            JunkCleaner.junkInfos.clear()
        }
        for (info in data) {
            // Each junk type goes to one tab, and an item whose type matches no branch is dropped.
            // One type goes to the third tab only when the category is 7 and to the second tab
            // otherwise.
            when (info.junkType) {
                StringDecoder.decode("") -> secondTabItems.add(info)
                StringDecoder.decode("") -> thirdTabItems.add(info)
                StringDecoder.decode("") -> secondTabItems.add(info)
                StringDecoder.decode("") -> thirdTabItems.add(info)
                StringDecoder.decode("") -> firstTabItems.add(info)
                StringDecoder.decode("") -> firstTabItems.add(info)
                StringDecoder.decode("") -> firstTabItems.add(info)
                StringDecoder.decode("") -> secondTabItems.add(info)
                StringDecoder.decode("") -> {
                    if (category == 7) {
                        thirdTabItems.add(info)
                    } else {
                        secondTabItems.add(info)
                    }
                }
                StringDecoder.decode("") -> firstTabItems.add(info)
                StringDecoder.decode("") -> thirdTabItems.add(info)
                StringDecoder.decode("") -> secondTabItems.add(info)
                StringDecoder.decode("") -> secondTabItems.add(info)
                StringDecoder.decode("") -> secondTabItems.add(info)
                StringDecoder.decode("") -> firstTabItems.add(info)
            }
        }

        val fragmentManager = supportFragmentManager
        // After recreation, a fragment the fragment manager restored under this tag is reused;
        // otherwise a new one is made. Either way its listener and items are set again.
        val firstFragment = (fragmentManager.findFragmentByTag(StringDecoder.decode("")) as PreviewFragment?)
                ?: PreviewFragment()
        firstFragment.refreshListener = this
        firstFragment.addJunkInfos(category, firstTabItems)
        fragments.put(0, firstFragment)

        val secondFragment = (fragmentManager.findFragmentByTag(StringDecoder.decode("")) as PreviewFragment?)
                ?: PreviewFragment()
        secondFragment.refreshListener = this
        secondFragment.addJunkInfos(category, secondTabItems)
        fragments.put(1, secondFragment)

        // Category 6 gets no third fragment, so any items routed to thirdTabItems are not shown
        // for it.
        if (category != 6) {
            val thirdFragment = (fragmentManager.findFragmentByTag(StringDecoder.decode("")) as PreviewFragment?)
                    ?: PreviewFragment()
            thirdFragment.refreshListener = this
            thirdFragment.addJunkInfos(category, thirdTabItems)
            fragments.put(2, thirdFragment)
        }

        viewPager = findViewById(R.id.view_pager)

        // With this behavior only the visible page's fragment is resumed. getItem reads the
        // SparseArray by position, which matches the keys 0 to 2 put above.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size()
            }

            override fun getItem(position: Int): Fragment {
                return fragments.get(position)
            }
        }
        // Recomputing on scroll as well as on selection keeps the button in step with whichever
        // tab is becoming current.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                updateDeleteSize()
            }

            override fun onPageSelected(position: Int) {
                updateDeleteSize()
            }
        })
        // With at most three pages, a limit of 2 keeps every page alive, so switching tabs does
        // not destroy fragments or their check states.
        viewPager.offscreenPageLimit = 2


        tabLayout = findViewById(R.id.tab_layout)
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.white_72_transparent)
                , ContextCompat.getColor(this, R.color.white_color))
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white_color))
        tabLayout.setupWithViewPager(viewPager)
        // Titles are set after setupWithViewPager because that call creates the tabs from the
        // adapter's count. Categories other than 1, 3, 5, 6 and 7 keep whatever text that call
        // gave.
        for (index in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(index)?.apply {
                when (category) {
                    1 -> {
                        if (index == 0) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_1)
                        } else if (index == 1) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_2)
                        } else if (index == 2) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_3)
                        }
                    }
                    3 -> {
                        if (index == 0) {
                            setText(R.string.wx_clean_detail_tab_title_chat_picture_1)
                        } else if (index == 1) {
                            setText(R.string.wx_clean_detail_tab_title_chat_picture_2)
                        } else if (index == 2) {
                            setText(R.string.wx_clean_detail_tab_title_chat_picture_3)
                        }
                    }
                    5 -> {
                        if (index == 0) {
                            setText(R.string.wx_clean_detail_tab_title_chat_emoji_download)
                        } else if (index == 1) {
                            setText(R.string.wx_clean_detail_tab_title_chat_emoji_collect)
                        } else if (index == 2) {
                            setText(R.string.wx_clean_detail_tab_title_chat_emoji_browse)
                        }
                    }
                    6 -> {
                        if (index == 0) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_2)
                        } else if (index == 1) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_3)
                        } else if (index == 2) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_4)
                        }
                    }
                    7 -> {
                        if (index == 0) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_2)
                        } else if (index == 1) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_4)
                        } else if (index == 2) {
                            setText(R.string.wx_clean_detail_tab_title_chat_video_3)
                        }
                    }
                }
            }
        }
        // Tapping a tab moves the pager to the same position.
        tabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                viewPager.currentItem = tab.position
            }
        })

        // Sets the first label before the user touches anything.
        updateDeleteSize()

        // Deletes from the current tab only. If no fragment sits at that position, the click is
        // ignored.
        bottomLayout.flashButton.setOnClickListener {
            val currentItem = fragments.get(viewPager.currentItem) ?: return@setOnClickListener
            // Passing updateDeleteSize as the callback lets the label drop to the new total once
            // the deletion completes.
            val onDeleted: () -> Unit = ::updateDeleteSize
            // Ask for confirmation before deleting the checked items of the current tab
            val dialogView = LayoutInflater.from(currentItem.hostActivity).inflate(R.layout.dialog_delete_photos, null)
            dialogView.findViewById<View>(R.id.cancel_button).setOnClickListener {
                currentItem.hostActivity.dismissDialog()
            }
            // The dialog is dismissed before deleting, so it is gone by the time the callback
            // refreshes the label.
            dialogView.findViewById<View>(R.id.ok_button).setOnClickListener {
                currentItem.hostActivity.dismissDialog()
                currentItem.deleteCheckedItems(onDeleted)
            }
            val alertDialog = AlertDialog.Builder(currentItem.hostActivity, R.style.custom_dialog).setView(dialogView)
                    .setCancelable(true).create()
            currentItem.hostActivity.showDialog(alertDialog)
            // Width is the screen width less 48dp, and height is a fixed 216dp.
            alertDialog.window?.setLayout(ScreenUtils.getScreenWidth() - DimenUtils.dpToPx(48), DimenUtils.dpToPx(216))
        }
    }

    /**
     * Each fragment holds this activity as its refreshListener, so its notifications end here and
     * refresh the label.
     */
    override fun onChange() {
        updateDeleteSize()
    }

    /**
     * Adds up the size of every item with checkState 0 across all headers of the current fragment.
     * For example, such items of 1,000 and 2,500 bytes give 3,500, and the button becomes active.
     * A total of 0, or no fragment for the current page, leaves the button inactive or untouched.
     */
    private fun updateDeleteSize() {
        val currentItem = fragments.get(viewPager.currentItem) ?: return
        var totalSize = 0L
        currentItem.headers.forEach {
            totalSize += it.items.filter { it.checkState == 0 }.map { it.junkInfo.size }.sum()
        }

        bottomLayout.setPositive(totalSize > 0)

        // The size is formatted by FileSizeFormatter and put into the button's string resource.
        bottomLayout.flashButton.text = getString(R.string.wx_clean_detail_delete_size_button_title, FileSizeFormatter.format(totalSize, true))
    }

    /**
     * The toolbar's home arrow finishes the activity and logs the same event as back, then falls
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            EventLogger.logEvent(sourcePath + StringDecoder.decode(""), null)
        }
        return super.onOptionsItemSelected(item)
    }
}
