/*
 * Shows duplicate photos as header rows with image cells in a four-column grid, and lets the user
 * delete the selected ones. DuplicatePhotoCache holds the groups, the selection set and a
 * listener. This activity installs that listener, so each selection change runs updateSelectionUi,
 * which rewrites the size and count texts, rebuilds the adapter from the cache and enables or
 * disables the delete button. On creation each group is pre-selected except its highest-scored
 * image, and a bottom toggle switches between that state and nothing selected. Confirmed deletion
 * runs PhotoDeleter on a background executor.
 */
package com.oh.app.cleanmastermodules.photovideoclean

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.AppExecutors
import c.a.m.c.DeleteProgressCallback
import c.a.m.c.DensityUtils
import c.a.m.c.DuplicatePhotoCache
import c.a.m.c.EventLogger
import c.a.m.c.ExpressAdListener
import c.a.m.c.FileSizeFormatter
import c.a.m.c.FlexibleItem
import c.a.m.c.PhotoDeleteHelper
import c.a.m.c.PhotoDeleter
import c.a.m.c.ScreenUtils
import c.a.m.c.StatusBarHelper
import c.a.m.c.StringHelper
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.cleanmastermodules.photovideoclean.item.HeadItem
import com.oh.app.cleanmastermodules.photovideoclean.item.ImageItem
import com.oh.app.view.FlashButton
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import java.util.ArrayList

class DuplicatePhotosActivity : BaseAppCompatActivity() {

    private lateinit var adapter: FlexibleAdapter<FlexibleItem<*>>
    private lateinit var filterStateView: ImageView
    private lateinit var canSaveSpaceTextView: TextView
    private lateinit var selectedCountTextView: TextView
    private lateinit var flashButton: FlashButton
    private var expressAdView: OhExpressAdView? = null
    private lateinit var adAreaBgView: ViewGroup
    /**
     * Mirrors the bottom checkbox; starts true because onCreate runs selectDuplicatePhotos, which
     * shows the checked icon.
     */
    private var selectAll = true
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duplicate_photos)

        val statusBarHelper = StatusBarHelper.attach(this)
        statusBarHelper.makeTransparent()
        statusBarHelper.applyPadding()
        // Pads the root by the status bar height so content starts below the now transparent
        // status bar.
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        adAreaBgView = findViewById(R.id.ad_area_bg_view)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        adapter = FlexibleAdapter(ArrayList<FlexibleItem<*>>(), null, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = adapter
        val gridLayoutManager = SmoothScrollGridLayoutManager(this@DuplicatePhotosActivity, 4)
        recyclerView.layoutManager = gridLayoutManager
        // Header rows span all 4 columns and image cells take 1, so a group of 6 images fills one
        // header row, then one full row of 4 and a row of 2.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapterItem = adapter.getItem(position)
                return if (adapterItem is HeadItem) 4 else 1
            }
        })

        flashButton = findViewById(R.id.flash_button)
        flashButton.setOnClickListener {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_photos, null)
            dialogView.findViewById<View>(R.id.cancel_button).setOnClickListener {
                dismissDialog()
            }
            dialogView.findViewById<View>(R.id.ok_button).setOnClickListener {
                dismissDialog()
                // The selection is copied into a new list before it goes to the worker thread, so
                // the deleter works on a fixed list of photos.
                val photos = ArrayList(DuplicatePhotoCache.selectedPhotos)
                val callback = DeleteProgressCallback(this)
                AppExecutors.executor.execute { PhotoDeleter.delete(photos, callback) }
                // Resets the texts and disables the button at once, without waiting for the
                // background deletion to finish.
                updateSelectionUi(0L, 0)
            }
            val dialog = AlertDialog.Builder(this, R.style.custom_dialog).setView(dialogView).setCancelable(true)
                    .create()
            showDialog(dialog)
            // Sized after showDialog, because an AlertDialog's window size set before it is shown
            // is not kept; width is the screen minus 48 dp.
            dialog.window?.setLayout(ScreenUtils.getScreenWidth() - DensityUtils.dp2px(48), DensityUtils.dp2px(216))
        }
        // The cache keeps this listener until onDestroy clears it; it must be set before
        // selectDuplicatePhotos runs below, or the first selection would not reach the texts and
        // button.
        DuplicatePhotoCache.listener = object : DuplicatePhotoCache.SelectionListener {
            override fun onSelectionChanged(totalSize: Long, totalCount: Int) {
                updateSelectionUi(totalSize, totalCount)
            }

            override fun onItemClick(index: Int) {
                PhotoDeleteHelper.show(this@DuplicatePhotosActivity, ArrayList(DuplicatePhotoCache.photos), index)
            }
        }
        filterStateView = findViewById(R.id.filter_state_view)
        findViewById<View>(R.id.bottom_filter_state_area).setOnClickListener {
            // Unchecking clears the selection set and both flags on every image, so no image is
            // marked best; checking again reruns the best-image pick from scratch.
            if (selectAll) {
                selectAll = false
                filterStateView.setImageResource(R.drawable.svg_check_box_unselected)
                DuplicatePhotoCache.selectedPhotos.clear()
                // Called after the clear, so it reports the sizes of the now empty selection.
                DuplicatePhotoCache.listener?.onSelectionChanged(DuplicatePhotoCache.selectedSize(), DuplicatePhotoCache.selectedPhotos.size)
                DuplicatePhotoCache.groups.forEach {
                    it.images.forEach {
                        it.isSelected = false
                        it.isBestFlagVisible = false
                    }
                }
                adapter.updateDataSet(DuplicatePhotoCache.items(), false)
            } else {
                selectAll = true
                selectDuplicatePhotos()
            }
        }
        canSaveSpaceTextView = findViewById(R.id.can_save_space_text_view)
        selectedCountTextView = findViewById(R.id.selected_count_text_view)

        // Must follow the lookups of the two text views and the button, because the listener's
        // updateSelectionUi writes to those lateinit fields and would throw if they were still
        // unset.
        selectDuplicatePhotos()

        //Ad
        val adAnalytics = AdAnalytics(StringHelper.decode(""), StringHelper.decode(""))
        adAnalytics.report()
        // Clears the container before adding the ad view so only one ad view sits in it.
        val adContainer = findViewById<ViewGroup>(R.id.ad_container)
        adContainer.visibility = View.VISIBLE
        expressAdView = OhExpressAdView(adContainer.context, StringHelper.decode(""))
        expressAdView?.setExpressAdViewListener(ExpressAdListener(adAnalytics, this))
        adContainer.removeAllViews()
        adContainer.addView(expressAdView)
        EventLogger.report(StringHelper.decode(""), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        expressAdView?.destroy()
        // Detaches the listener so the cache no longer calls into this destroyed activity.
        DuplicatePhotoCache.listener = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Rebuilds the list from the cache each time the activity becomes visible, so changes made
        // to the cache meanwhile show up.
        adapter.updateDataSet(DuplicatePhotoCache.items(), false)
    }

    /**
     * Besides the texts, this rebuilds the whole adapter, so each selection change redraws the
     * list from the cache's current state.
     */
    private fun updateSelectionUi(totalSize: Long, totalCount: Int) {
        canSaveSpaceTextView.text = StringHelper.decode("") + FileSizeFormatter.format(totalSize, true)
        selectedCountTextView.text = StringHelper.decode("") + totalCount + ""
        adapter.updateDataSet(DuplicatePhotoCache.items(), false)
        flashButton.text = StringHelper.decode("") + totalCount + StringHelper.decode("")
        // With nothing selected the button is grayed and made unclickable, which blocks opening
        // the delete dialog.
        if (totalCount == 0) {
            flashButton.setBackgroundResource(R.drawable.shape_corner_photo_video_clean_button_disable)
            flashButton.isClickable = false
        } else {
            flashButton.setBackgroundResource(R.drawable.primary_button_green)
            flashButton.isClickable = true
        }
    }

    /**
     * Select all duplicate images except the best image from all groups.
     */
    private fun selectDuplicatePhotos() {
        filterStateView.setImageResource(R.drawable.svg_check_box_selected)
        DuplicatePhotoCache.selectedPhotos.clear()
        for (headItem in DuplicatePhotoCache.groups) {
            var maxImageInfo: ImageItem? = null

            // Best ImageInfo in each group.
            maxImageInfo = if (headItem.images.isEmpty()) null else {
                // Starts from the first image, and only a strictly higher score replaces it, so
                // ties keep the earlier image: scores 3, 5, 5 pick the second image. An image with
                // no imageInfo is never compared, and cannot be replaced if it is the starting
                // image.
                var best: ImageItem = headItem.images[0]
                for (item in headItem.images) {
                    val imageInfo = item.imageInfo
                    val bestImageInfo = best.imageInfo
                    if (imageInfo != null && bestImageInfo != null && imageInfo.score > bestImageInfo.score) {
                        best = item
                    }
                }
                best
            }

            // Mark the best ImageInfo's isSelected false except.
            for (item in headItem.images) {
                // For an empty group maxImageInfo is null and this loop does nothing; a group of
                // one image marks it as best and selects nothing.
                if (item == maxImageInfo) {
                    item.isSelected = false
                    item.isBestFlagVisible = true
                } else {
                    item.isSelected = true
                    item.isBestFlagVisible = false
                    DuplicatePhotoCache.selectedPhotos.add(item.imageInfo)
                }
            }
        }
        // Reports the new total so the texts and button match the fresh selection before the list
        // is redrawn.
        DuplicatePhotoCache.listener?.onSelectionChanged(DuplicatePhotoCache.selectedSize(), DuplicatePhotoCache.selectedPhotos.size)

        // Refresh selections.
        adapter.updateDataSet(DuplicatePhotoCache.items(), false)
    }

}
