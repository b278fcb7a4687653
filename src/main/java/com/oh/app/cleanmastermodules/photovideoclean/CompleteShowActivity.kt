/*
 * Shows photos one at a time in a ViewPager, with a DiscreteScrollView strip of thumbnails, and
 * lets the user delete the photo on screen. The state lives in CompleteShowData: both adapters
 * size themselves by photoCount and read photos by index, and currentIndex is the shared cursor.
 * Swiping the pager, settling the strip or tapping a thumbnail each leads to updatePosition and
 * moves the other view, so the pager, the strip, the toolbar counter and the size label follow one
 * index. The bottom button opens a confirm dialog, and its OK runs the deletion on a background
 * executor.
 */
package com.oh.app.cleanmastermodules.photovideoclean

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import core.app.module.common.AppExecutors
import core.app.module.common.CollectionsUtils
import core.app.module.common.CompleteShowData
import core.app.module.common.DeleteResultHandler
import core.app.module.common.FileSizeFormatter
import core.app.module.common.PhotoDeleter
import core.app.module.common.ScreenUtils
import core.app.module.common.StatusBarHelper

import com.oh.app.R
import com.oh.app.view.ImageCompleteShowView
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication
import com.yarolegovich.discretescrollview.DiscreteScrollView

class CompleteShowActivity : BaseAppCompatActivity() {

    private lateinit var navigationAdapter: NavigationAdapter
    lateinit var pagerAdapter: ViewPagerAdapter
    private val handler = Handler()

    private lateinit var sizeTitleView: TextView
    private lateinit var toolbar : Toolbar

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_show)
        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.setTransparent()
        statusBarHelper.applyStatusBar()

        val rootView = findViewById<ViewGroup>(R.id.root_view)

        rootView.setPadding(0, StatusBarHelper.statusBarHeight , 0, 0)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val scrollView = findViewById<DiscreteScrollView>(R.id.discrete_scroll_view)

        pagerAdapter = ViewPagerAdapter()
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = pagerAdapter
        // Three pages on each side of the current one stay alive, so the pager holds at most seven
        // loaded pages.
        viewPager.offscreenPageLimit = 3
        // The start page comes from currentIndex. It is assigned before the listener is added, so
        // this first jump never reaches onPageSelected.
        viewPager.currentItem = CompleteShowData.currentIndex
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {

                // handlePageSelected stores the position into currentIndex first, so the strip
                // then scrolls to the page just selected.
                handlePageSelected(this@CompleteShowActivity, position)
                scrollView.layoutManager?.scrollToPosition(CompleteShowData.currentIndex)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // A tapped thumbnail moves both the strip and the pager. When the page differs, the pager
        // fires onPageSelected, which records the new index.
        navigationAdapter = NavigationAdapter { position ->

            scrollView?.layoutManager?.scrollToPosition(position)
            viewPager?.currentItem = position
        }
        scrollView.setItemTransitionTimeMillis(150)
        // Strip transitions take 150 ms, and a fling may slide it across several items.
        scrollView.setSlideOnFling(true)
        scrollView.adapter = navigationAdapter
        scrollView.layoutManager?.scrollToPosition(CompleteShowData.currentIndex)

        // When the strip settles on an item, onItemChanged records it and turns the pager to
        // match.
        scrollView.addOnItemChangedListener { holder, position ->

            onItemChanged(this, viewPager, holder, position)
        }

        sizeTitleView = findViewById(R.id.photo_size_title_view)

        findViewById<View>(R.id.bottom_button).setOnClickListener {

            showDeleteDialog(this, it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {

            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handlePageSelected(activity: CompleteShowActivity, position: Int) {

        activity.updatePosition(position)
    }

    inner class ViewPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return CompleteShowData.photoCount()
        }

        override fun isViewFromObject(view: View, other: Any): Boolean {
            return view == other
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so pages whose photos left CompleteShowData are not kept.
            return POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            // A position outside 0 until photoCount gets an empty FrameLayout. So does a photo
            // with an empty path, further down. The pager still gets a view added to the container
            // that isViewFromObject can match.
            if (position < 0) {

                val view = FrameLayout(container.context)
                container.addView(view)
                return view
            } else if (position >= CompleteShowData.photoCount()) {

                val view = FrameLayout(container.context)
                container.addView(view)
                return view
            }

            // The photos are copied into an ArrayList so they can be indexed. photos[position] is
            // the same entry that the strip shows at that position.
            val photos = ArrayList(CompleteShowData.photos)
            val path = photos[position].path
            if (TextUtils.isEmpty(path)) {

                val view = FrameLayout(container.context)
                container.addView(view)
                return view
            }

            val view = ImageCompleteShowView(container.context)
            // Dividing by 1 gives a square bound at the full screen width: 1080 px on a screen
            // 1080 px wide, where thumbnails get a quarter, 270 px.
            val size = ScreenUtils.getScreenWidth() / 1
            Glide.with(container.context)
                .load(path)
                .override(size, size)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(view)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

            // The object is the view that instantiateItem returned, since isViewFromObject
            // compares the two directly.
            container.removeView(`object` as View)
        }
    }

    inner class NavigationAdapter(val clickListener: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val imageView: ImageView = itemView.findViewById(R.id.navigation_image_view)
        }

        override fun getItemCount(): Int {
            return CompleteShowData.photoCount()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_complete_show_navigation, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val viewHolder = holder as ViewHolder
            val size = ScreenUtils.getScreenWidth() / 4
            // Glide is bound to the application context, so thumbnail loads are not tied to this
            // activity's lifecycle.
            Glide.with(BaseApplication.getContext())
                .load(ArrayList(CompleteShowData.photos)[position].path)
                .override(size, size)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(viewHolder.imageView)

            // The listener captures the bound position. When a recycled holder is bound again, a
            // new listener with its new position replaces the old one.
            holder.imageView.setOnClickListener {

                clickListener.invoke(position)
            }
        }
    }

    private fun onItemChanged(activity: CompleteShowActivity, pager: ViewPager, holder: RecyclerView.ViewHolder?, position: Int) {

        activity.updatePosition(position)
        // The pager takes the index just stored, which equals position. When that differs from the
        // page on screen, onPageSelected fires and scrolls the strip to the same index, and both
        // then rest there.
        pager.currentItem = CompleteShowData.currentIndex
    }

    private fun updatePosition(position: Int) {

        CompleteShowData.currentIndex = position
        // The counter is one-based: index 2 of 10 photos shows 3/10.
        toolbar.title = "${CompleteShowData.currentIndex + 1}/${CompleteShowData.photoCount()}"
        sizeTitleView.text = FileSizeFormatter.format(CompleteShowData.photos[CompleteShowData.currentIndex].size, true)
    }

    private fun showDeleteDialog(activity: CompleteShowActivity, bottomButtonView: View) {

        // The view is inflated with a null parent because the dialog supplies its own window.
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_photos, null)

        dialogView.findViewById<View>(R.id.cancel_button).setOnClickListener {

            onCancelClick(activity, it)
        }
        dialogView.findViewById<View>(R.id.ok_button).setOnClickListener {

            deletePhotos(activity, it)
        }

        val dialog = AlertDialog.Builder(activity, R.style.custom_dialog)
            .setView(dialogView)
            .setCancelable(true)
            .create()
        // showDialog and dismissDialog come from the base activity, and both buttons of this
        // dialog call dismissDialog on the same activity.
        activity.showDialog(dialog)

        // The window size is set after the dialog is shown: screen width less 48 dp, by 216 dp
        // tall. For example, a 360 dp wide screen gives 312 dp by 216 dp.
        dialog.window?.setLayout(ScreenUtils.getScreenWidth() - CollectionsUtils.dp(48), CollectionsUtils.dp(216))
    }

    private fun onCancelClick(activity: CompleteShowActivity, view: View) {

        activity.dismissDialog()
    }

    private fun deletePhotos(activity: CompleteShowActivity, view: View) {

        activity.dismissDialog()
        // Only the photo at currentIndex is deleted. It is read into a one-item list before the
        // background task starts, so a later swipe does not change which photo goes.
        val photos = arrayListOf(CompleteShowData.photos[CompleteShowData.currentIndex])
        val resultHandler = DeleteResultHandler(activity)
        // PhotoDeleter runs on AppExecutors' executor, off the main thread, and reports to the
        // DeleteResultHandler built with this activity.
        AppExecutors.executor.execute {
            PhotoDeleter.delete(photos, resultHandler)
        }
    }


}
