/*
 * Shows one category of scanned photos in a three-column grid grouped into four age sections, lets
 * the user select and delete them, and for some categories shows an express ad. onCreate picks the
 * photo list by comparing the toolbar title with string resources, fills the recycler view's
 * header list and sorts each photo into a header by age. Every selection change calls
 * updateDeleteButton, which asks the recycler view for the total selected size. Confirming the
 * delete dialog removes the selected children from their headers and from previewList, refreshes
 * the adapter, and then deletes the files on a background executor.
 */
package com.oh.app.cleanmastermodules.photovideoclean

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.cleanmastermodules.photovideoclean.item.ImagePreviewItem
import com.oh.app.cleanmastermodules.photovideoclean.item.PreviewHeadItem
import com.oh.app.utils.FadeInItemAnimator
import com.oh.app.view.BottomButtonLayout
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import common.app.module.core.AppExecutors
import common.app.module.core.ArrayUtils
import common.app.module.core.EventLogger
import common.app.module.core.FileSizeFormatter
import common.app.module.core.MediaItem
import common.app.module.core.ImagePreviewAdListener
import common.app.module.core.PhotoDeleter
import common.app.module.core.PhotoItem
import common.app.module.core.PhotoScanCache
import common.app.module.core.PhotoViewerLauncher
import common.app.module.core.ScreenUtils
import common.app.module.core.StatusBarHelper
import common.app.module.core.StringDecoder

class ImagePreviewActivity : BaseAppCompatActivity() {

    /**
     * The list handed to the photo viewer; items are found in it by indexOf, and deleted photos
     * are removed from it so the viewer stops showing them.
     */
    lateinit var previewList: ArrayList<PhotoItem>

    /**
     * Only created on the ad path, so onDestroy calls destroy through a safe call.
     */
    @JvmField
    var expressAdView: OhExpressAdView? = null
    lateinit var adContainer: ViewGroup
    lateinit var adAreaBgView: ViewGroup
    lateinit var bottomButtonLayout: BottomButtonLayout
    lateinit var recyclerView: ImagePreviewRecyclerView<PhotoItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        adAreaBgView = findViewById(R.id.ad_area_bg_view)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The title comes from an intent extra and picks the category below, so it must equal one
        // of the checked string resources exactly or it is treated as an album name.
        toolbar.title = intent.getStringExtra(StringDecoder.decode(""))
        setSupportActionBar(toolbar)
        val title = toolbar.title

        // Set only for the screenshot and too-large categories; the album screenshot title loads
        // the same list without an ad.
        var isAddAd = false

        when {
            title == getString(R.string.image_preview_activity_title_screenshot) -> {
                previewList = PhotoScanCache.getScreenshots()
                isAddAd = true
            }
            title == getString(R.string.image_preview_activity_title_too_large_photo) -> {
                // Wrapped in a new ArrayList, so later removals from previewList do not touch
                // largePhotos itself.
                previewList = ArrayList(PhotoScanCache.largePhotos)
                isAddAd = true
            }
            title == getString(R.string.album_item_all_photo) -> {
                previewList = PhotoScanCache.getAllPhotos()
            }
            title == getString(R.string.album_item_screenshot) -> {
                previewList = PhotoScanCache.getScreenshots()
            }
            else -> {
                // An album name missing from the map gives an empty list, which skips the whole
                // grid setup below.
                previewList = ArrayList(PhotoScanCache.getAlbumMap()[intent.getStringExtra(StringDecoder.decode(""))] ?: ArrayList())
            }
        }

        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.setup()
        statusBarHelper.apply()
        // Pushes all content down by the status bar height after StatusBarHelper has been applied.
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        // Built in code rather than inflated; addView on the CoordinatorLayout gives it
        // CoordinatorLayout.LayoutParams, which the cast to set the scrolling behavior relies on.
        recyclerView = ImagePreviewRecyclerView(this)
        val coordinatorLayout = findViewById<ViewGroup>(R.id.coordinator_layout)
        coordinatorLayout.addView(recyclerView)

        // Recomputes the total across all headers on every change rather than tracking a running
        // sum.
        val onSelectionChanged: () -> Unit = {
            updateDeleteButton(recyclerView.getSelectedSize())
        }
        // Opens the viewer at the item's position in previewList; indexOf matches by equals and
        // returns -1 if the item is not there.
        val onItemClicked: (MediaItem) -> Unit = { photoItem ->
            PhotoViewerLauncher.launch(this, previewList, previewList.indexOf(photoItem))
        }

        // With no photos, no headers, adapter or layout manager are set, and the grid stays empty.
        if (previewList.isNotEmpty()) {
            // Headers are added in a fixed order, newest first: week, month, half year, older.
            val weekItem = PreviewHeadItem<ImagePreviewItem<PhotoItem>>(recyclerView.context.getString(R.string.within_a_week), onSelectionChanged)
            val monthItem = PreviewHeadItem<ImagePreviewItem<PhotoItem>>(recyclerView.context.getString(R.string.within_a_month), onSelectionChanged)
            val halfYearItem = PreviewHeadItem<ImagePreviewItem<PhotoItem>>(recyclerView.context.getString(R.string.within_half_a_year), onSelectionChanged)
            val halfYearAgoItem = PreviewHeadItem<ImagePreviewItem<PhotoItem>>(recyclerView.context.getString(R.string.half_a_year_ago), onSelectionChanged)

            recyclerView.headItems.add(weekItem)
            recyclerView.headItems.add(monthItem)
            recyclerView.headItems.add(halfYearItem)
            recyclerView.headItems.add(halfYearAgoItem)

            // The adapter is built over the same headItems list that deleteSelectedPhotos edits
            // later.
            recyclerView.flexibleAdapter = FlexibleAdapter<PreviewHeadItem<ImagePreviewItem<PhotoItem>>>(recyclerView.headItems)

            val layoutManager = SmoothScrollGridLayoutManager(this, 3)

            // The lookup gives expandable header rows all 3 spans and each photo 1 span.
            layoutManager.spanSizeLookup = ImagePreviewSpanSizeLookup(recyclerView)

            for (photoItem in previewList) {
                // Age in seconds. A photo 10 days old gives 864000, which is above the week limit
                // 604800 and within the month limit 2592000, so it goes under the month header.
                // Limits are inclusive, and a future timestamp gives a negative age and lands in
                // the week header.
                val diff = System.currentTimeMillis() / 1000 - photoItem.timestampSeconds()
                when {
                    diff <= 7 * 24 * 60 * 60L -> weekItem.addChild(ImagePreviewItem(photoItem, onSelectionChanged, onItemClicked))
                    diff <= 30 * 24 * 60 * 60L -> monthItem.addChild(ImagePreviewItem(photoItem, onSelectionChanged, onItemClicked))
                    diff <= 182 * 24 * 60 * 60L -> halfYearItem.addChild(ImagePreviewItem(photoItem, onSelectionChanged, onItemClicked))
                    else -> halfYearAgoItem.addChild(ImagePreviewItem(photoItem, onSelectionChanged, onItemClicked))
                }
            }

            when {
                // Only the first matching header is expanded, checking from the oldest section
                // down; the rest start collapsed.
                halfYearAgoItem.items.isNotEmpty() -> halfYearAgoItem.setExpanded(true)
                halfYearItem.items.isNotEmpty() -> halfYearItem.setExpanded(true)
                monthItem.items.isNotEmpty() -> monthItem.setExpanded(true)
                weekItem.items.isNotEmpty() -> weekItem.setExpanded(true)
            }

            recyclerView.layoutManager = layoutManager
            recyclerView.itemAnimator = FadeInItemAnimator()
            recyclerView.adapter = recyclerView.flexibleAdapter
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            // Pushes the filled headers into the adapter without animation.
            recyclerView.flexibleAdapter.updateDataSet(recyclerView.headItems, false)
        }

        (recyclerView.layoutParams as CoordinatorLayout.LayoutParams).behavior = AppBarLayout.ScrollingViewBehavior()
        recyclerView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        bottomButtonLayout = findViewById(R.id.bottom_button_layout)
        // The bottom button only opens the confirm dialog; deleting happens in
        // deleteSelectedPhotos.
        bottomButtonLayout.getFlashButton().setOnClickListener {
            showDeleteDialog(this, it)
        }

        // Logs the ad chance before building the ad view, then clears the container so it holds
        // only this view.
        if (isAddAd) {
            val adAnalytics = AdAnalytics(StringDecoder.decode(""), StringDecoder.decode(""))
            adAnalytics.logAdChance()
            adContainer = findViewById(R.id.ad_container)
            adContainer.setVisibility(View.VISIBLE)
            expressAdView = OhExpressAdView(adContainer.context, StringDecoder.decode(""))
            expressAdView?.setExpressAdViewListener(ImagePreviewAdListener(adAnalytics, this))
            adContainer.removeAllViews()
            adContainer.addView(expressAdView)
            EventLogger.logEvent(StringDecoder.decode(""), null)
        }
    }

    /**
     * Releases the ad view when one was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        expressAdView?.destroy()
    }

    /**
     * Home closes the screen but still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The button turns positive only for a size above zero, and its label shows the formatted
     * size, so resetting to 0 shows a zero size.
     */
    fun updateDeleteButton(selectedSize: Long) {
        bottomButtonLayout.setPositive(selectedSize > 0)
        bottomButtonLayout.getFlashButton().setText(getString(R.string.wx_clean_detail_delete_size_button_title, FileSizeFormatter.format(selectedSize, true)))
    }

    companion object {

        /**
         * After showing, the window is sized to the screen width less dpToPx(48) by dpToPx(216).
         */
        private fun showDeleteDialog(activity: ImagePreviewActivity, view: View) {
            val dialogContentView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_photos, null)
            dialogContentView.findViewById<View>(R.id.cancel_button).setOnClickListener { onCancelDeleteClick(activity, it) }
            dialogContentView.findViewById<View>(R.id.ok_button).setOnClickListener { deleteSelectedPhotos(activity, it) }

            val dialog = AlertDialog.Builder(activity, R.style.custom_dialog).setView(dialogContentView).setCancelable(true).create()
            activity.showDialog(dialog)
            dialog.window?.setLayout(ScreenUtils.getScreenWidth() - ArrayUtils.dpToPx(48), ArrayUtils.dpToPx(216))
        }

        /**
         * The dialog is dismissed first in both branches. Without the permission on API 23 and up,
         * this method only requests it with request code 0 and deletes nothing.
         */
        private fun deleteSelectedPhotos(activity: ImagePreviewActivity, view: View) {
            activity.dismissDialog()
            if (ContextCompat.checkSelfPermission(activity, StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val imagePreviewRecyclerView = activity.recyclerView
                val deletedList = ArrayList<PhotoItem>()
                val headItemList = imagePreviewRecyclerView.headItems
                // For each header, the selected children are gathered into their own list before
                // removeAll, so the header's list is not changed while it is being looped over,
                // and their sizes are subtracted from the header's totalSize.
                for (headItem in headItemList) {
                    var deletedSize = 0L
                    val childList = ArrayList<ImagePreviewItem<PhotoItem>>()
                    for (item in headItem.items) {
                        if (item.isSelected) {
                            childList.add(item)
                        }
                    }
                    for (item in childList) {
                        deletedList.add(item.photo)
                    }
                    for (item in childList) {
                        deletedSize += item.size
                    }
                    headItem.totalSize = headItem.totalSize - deletedSize
                    headItem.items.removeAll(childList)
                }

                // Headers left empty are collapsed but stay in headItems, so they remain in the
                // adapter's data set.
                val deletedHeadList = ArrayList<PreviewHeadItem<ImagePreviewItem<PhotoItem>>>()
                for (headItem in imagePreviewRecyclerView.headItems) {
                    if (headItem.items.isEmpty()) {
                        deletedHeadList.add(headItem)
                    }
                }
                for (headItem in deletedHeadList) {
                    headItem.setExpanded(false)
                }

                // Refreshes the grid before any file is deleted, so the UI updates at once.
                imagePreviewRecyclerView.flexibleAdapter.updateDataSet(imagePreviewRecyclerView.headItems, false)
                activity.previewList.removeAll(deletedList)
                // File deletion runs off the main thread with a null second argument, so nothing
                // here waits on its outcome.
                AppExecutors.backgroundExecutor.execute {
                    PhotoDeleter.delete(deletedList, null)
                }
                // Every selected photo was just removed, so the button is reset to zero.
                activity.updateDeleteButton(0)
            } else {
                activity.requestPermissions(arrayOf(StringDecoder.decode("")), 0)
            }
        }


        /**
         * Cancelling only closes the dialog and keeps the current selection.
         */
        private fun onCancelDeleteClick(activity: ImagePreviewActivity, view: View) {
            activity.dismissDialog()
        }
    }
}
