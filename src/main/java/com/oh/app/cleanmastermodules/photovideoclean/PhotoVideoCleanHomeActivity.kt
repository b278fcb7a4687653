/*
 * Scans the device's photos and videos and shows their counts, sizes and a preview of duplicate
 * photos on a home screen. onCreate either calls loadPhotos at once or asks for a permission, and
 * onRequestPermissionsResult calls loadPhotos when it is granted. loadPhotos resets the shared
 * PhotoScanCache and DuplicatePhotoCache and starts a DuplicateScanTask. That task's callbacks
 * post to the main thread: onUpdate refreshes the counts, and onComplete sets scanFinished, hides
 * the progress bar, wires the area clicks and fills the preview. After that, onStart rereads the
 * caches each time the screen comes back into view.
 */
package com.oh.app.cleanmastermodules.photovideoclean

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import common.app.modules.core.AppExecutors
import common.app.modules.core.DuplicatePhotoCache
import common.app.modules.core.DuplicateScanTask
import common.app.modules.core.EventLogger
import common.app.modules.core.FileSizeFormatter
import common.app.modules.core.PhotoItem
import common.app.modules.core.PhotoScanCache
import common.app.modules.core.StatusBarHelper
import com.oh.app.common.StringHelper.decode

import com.bumptech.glide.Glide
import com.oh.app.R
import com.oh.app.cleanmastermodules.recyclebin.RecycleBinActivity
import com.oh.framework.app.base.BaseAppCompatActivity

class PhotoVideoCleanHomeActivity : BaseAppCompatActivity() {
    private val tag = decode("")
    /**
     * Created while the activity is being built on the main thread, so this Handler is bound to
     * the main Looper and every block posted to it runs on the UI thread.
     */
    private val handler = Handler()
    /**
     * Becomes true only inside the onComplete block, so onStart leaves the views alone until one
     * scan on this screen has finished.
     */
    private var scanFinished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_video_clean_home)

        val statusBar = StatusBarHelper.attach(this)
        statusBar.init()
        statusBar.apply()
        // The top padding equals StatusBarHelper.statusBarHeight, so the layout starts that far
        // down.
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)


        // The recycle bin entry is clickable from the start, while the four scan areas get their
        // listeners only when a scan completes.
        findViewById<ViewGroup>(R.id.recycler_bin_view).setOnClickListener { v ->
            openRecycleBin(this, v)
        }

        val permissionString = decode("")
        // With the permission already held the scan starts now; otherwise the request goes out
        // with code 0 and its answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permissionString) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permissionString), 0)
        }

        EventLogger.logEvent(decode(""), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button closes the screen, but the item is still passed to super and its
        // result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is found by its position in the arrays rather than assumed to be first.
        // An empty result, as Android gives for an interrupted request, yields -1 and returns
        // here.
        val index = permissions.indexOf(decode(""))
        if (index < 0) {
            return
        }
        // A denial does nothing, so no scan runs and the area listeners stay unset.
        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos()
        }
    }

    override fun onStart() {
        super.onStart()
        // Before the first scan ends the caches may be half filled or just cleared, so nothing is
        // redrawn from them.
        if (scanFinished) {
            updateAmounts()
            updateDuplicatePreview()
        }
    }

    /**
     * Touches views, so it must run on the main thread; the waiting branch below re-enters it
     * through handler for that reason.
     */
    private fun loadPhotos() {
        decode("")
        val scanProgressBar = findViewById<ProgressBar>(R.id.progress_bar)
        scanProgressBar.visibility = View.VISIBLE

        // Only start a new scan when none is running; clear the previous results first
        if (!PhotoScanCache.scanning.get()) {
            // The flag is raised before the caches are cleared so that a second call sees a scan
            // in progress and takes the waiting branch.
            PhotoScanCache.scanning.set(true)
            PhotoScanCache.photos.clear()
            PhotoScanCache.videos.clear()
            PhotoScanCache.largePhotos.clear()
            // The sizes go back to 0 along with the lists, so until the scan reports new figures
            // the size labels take the grey colour.
            PhotoScanCache.totalSize = 0
            PhotoScanCache.tooLargeSize = 0
            PhotoScanCache.screenshots.clear()
            PhotoScanCache.screenshotSize = 0
            DuplicatePhotoCache.groups.clear()
            DuplicatePhotoCache.previewItems.clear()
            DuplicatePhotoCache.duplicateSize = 0
            DuplicatePhotoCache.selectedItems.clear()

            // Both callbacks hand their work to handler, so the view changes happen on the main
            // thread whatever thread calls them.
            val task = DuplicateScanTask(object : PhotoScanCache.ScanCallback {
                @SuppressLint("")
                override fun onUpdate() {
                    // Progress updates refresh only the counts and sizes; the duplicate preview is
                    // filled once, on completion.
                    handler.post { refreshUi(this@PhotoVideoCleanHomeActivity) }
                }

                override fun onComplete() {
                    handler.post {
                        scanFinished = true
                        scanProgressBar.visibility = View.GONE
                        // The four area listeners are attached here, so an area tapped before the
                        // scan ends opens nothing.
                        findViewById<ViewGroup>(R.id.duplicate_photo_area).setOnClickListener { v ->
                            openDuplicatePhotos(this@PhotoVideoCleanHomeActivity, v)
                        }
                        findViewById<ViewGroup>(R.id.too_large_photo_area).setOnClickListener { v ->
                            openTooLargePhotos(this@PhotoVideoCleanHomeActivity, v)
                        }
                        findViewById<ViewGroup>(R.id.screenshot_area).setOnClickListener { v ->
                            openScreenshots(this@PhotoVideoCleanHomeActivity, v)
                        }
                        findViewById<ViewGroup>(R.id.album_area).setOnClickListener { v ->
                            openAlbums(this@PhotoVideoCleanHomeActivity, v)
                        }
                        updateDuplicatePreview()
                    }
                }
            })
            task.execute()
        } else {
            // The running scan reports to the screen that started it: scan again for this one once it ends
            AppExecutors.executor.execute {
                // Polls the shared flag every 100 ms on a pool thread. For example, a scan with
                // 2.3 s still to run costs about 23 sleeps before the retry.
                while (PhotoScanCache.scanning.get()) Thread.sleep(100)
                // Back on the main thread, loadPhotos finds the flag down and starts a fresh scan
                // for this screen.
                handler.post { loadPhotos() }
            }
        }
    }

    @SuppressLint("")
    private fun updateDuplicatePreview() {
        // Shows the duplicates' total size in grey when it is exactly 0 and in red otherwise; the
        // same rule is used for each size in updateAmounts.
        val size = DuplicatePhotoCache.duplicateSize
        val sizeTextView = findViewById<TextView>(R.id.duplicate_photo_size_text_view)
        if (size == 0L) {
            sizeTextView.setTextColor(resources.getColor(R.color.size_grey))
        } else {
            sizeTextView.setTextColor(resources.getColor(R.color.size_red))
        }
        sizeTextView.text = FileSizeFormatter.formatSize(size, true)

        // A copy, so the size checked by the when and the indices read below come from one
        // snapshot of the shared list.
        val duplicatePhotos = ArrayList(DuplicatePhotoCache.previewItems)
        decode("") + duplicatePhotos.size

        val previewAreaView = findViewById<ViewGroup>(R.id.duplicate_preview_area)
        val photo1ImageView = findViewById<AppCompatImageView>(R.id.duplicate_preview_image_1)
        val photo2ImageView = findViewById<AppCompatImageView>(R.id.duplicate_preview_image_2)
        val photo3ImageView = findViewById<AppCompatImageView>(R.id.duplicate_preview_image_3)
        val photo4ImageView = findViewById<AppCompatImageView>(R.id.duplicate_preview_image_4)

        // Hide what a longer list showed before; each branch shows what it fills
        listOf(photo1ImageView, photo2ImageView, photo3ImageView, photo4ImageView).forEach { it.visibility = View.GONE }
        findViewById<View>(R.id.duplicate_preview_more_foreground).visibility = View.GONE
        findViewById<View>(R.id.duplicate_preview_more_text_view).visibility = View.GONE
        // Each branch from 1 to 4 fills that many slots in order. Larger lists fill all four and
        // show the overlay and a count; with 7 items, for example, the text ends in 7 - 3 = 4.
        when(duplicatePhotos.size) {
            0 -> {
                previewAreaView.visibility = View.GONE
            }
            1 -> {
                previewAreaView.visibility = View.VISIBLE
                loadPreview(this, photo1ImageView, duplicatePhotos[0])
            }
            2 -> {
                previewAreaView.visibility = View.VISIBLE
                loadPreview(this, photo1ImageView, duplicatePhotos[0])
                loadPreview(this, photo2ImageView, duplicatePhotos[1])
            }
            3 -> {
                previewAreaView.visibility = View.VISIBLE
                loadPreview(this, photo1ImageView, duplicatePhotos[0])
                loadPreview(this, photo2ImageView, duplicatePhotos[1])
                loadPreview(this, photo3ImageView, duplicatePhotos[2])
            }
            4 -> {
                previewAreaView.visibility = View.VISIBLE
                loadPreview(this, photo1ImageView, duplicatePhotos[0])
                loadPreview(this, photo2ImageView, duplicatePhotos[1])
                loadPreview(this, photo3ImageView, duplicatePhotos[2])
                loadPreview(this, photo4ImageView, duplicatePhotos[3])
            }
            else -> {
                previewAreaView.visibility = View.VISIBLE
                loadPreview(this, photo1ImageView, duplicatePhotos[0])
                loadPreview(this, photo2ImageView, duplicatePhotos[1])
                loadPreview(this, photo3ImageView, duplicatePhotos[2])
                loadPreview(this, photo4ImageView, duplicatePhotos[3])
                findViewById<View>(R.id.duplicate_preview_more_foreground).visibility = View.VISIBLE
                findViewById<TextView>(R.id.duplicate_preview_more_text_view).let { textView ->
                    textView.visibility = View.VISIBLE
                    textView.text = decode("") + (duplicatePhotos.size - 3)
                }
            }
        }
    }

    /**
     * Reads the current PhotoScanCache figures, so it can run during a scan as progress arrives
     * and again from onStart.
     */
    private fun updateAmounts() {
        val totalSize = PhotoScanCache.totalSize
        val photoAmountView = findViewById<TextView>(R.id.photo_amount_text_view)
        val videoAmountView = findViewById<TextView>(R.id.video_amount_text_view)
        val occupyView = findViewById<TextView>(R.id.total_occupy_size_text_view)
        photoAmountView.text = PhotoScanCache.getPhotos().size.toString()
        // The video list is copied before its size is taken, as it may change while a scan is
        // running.
        videoAmountView.text = ArrayList(PhotoScanCache.videos).size.toString()
        occupyView.text = decode("") + FileSizeFormatter.formatSize(totalSize, true)

        val tooLargeSizeTextView = findViewById<TextView>(R.id.too_large_photo_size_text_view)
        val tooLargeSize = PhotoScanCache.tooLargeSize
        if (tooLargeSize == 0L) {
            tooLargeSizeTextView.setTextColor(resources.getColor(R.color.size_grey))
        } else {
            tooLargeSizeTextView.setTextColor(resources.getColor(R.color.size_red))
        }
        tooLargeSizeTextView.text = FileSizeFormatter.formatSize(tooLargeSize, true)

        val screenshotSizeTextView = findViewById<TextView>(R.id.screenshot_size_text_view)
        val screenshotSize = PhotoScanCache.screenshotSize
        if (screenshotSize == 0L) {
            screenshotSizeTextView.setTextColor(resources.getColor(R.color.size_grey))
        } else {
            screenshotSizeTextView.setTextColor(resources.getColor(R.color.size_red))
        }
        screenshotSizeTextView.text = FileSizeFormatter.formatSize(screenshotSize, true)

        val albumSizeTextView = findViewById<TextView>(R.id.album_size_text_view)
        // The album line shows the same total size as the occupancy line above, and it is coloured
        // by the zero/non-zero rule.
        if (PhotoScanCache.totalSize == 0L) {
            albumSizeTextView.setTextColor(resources.getColor(R.color.size_grey))
        } else {
            albumSizeTextView.setTextColor(resources.getColor(R.color.size_red))
        }
        albumSizeTextView.text = FileSizeFormatter.formatSize(PhotoScanCache.totalSize, true)
    }


    companion object {
        /**
         * The onUpdate path goes through here and redraws only the counts and sizes.
         */
        private fun refreshUi(activity: PhotoVideoCleanHomeActivity) {
            activity.updateAmounts()
        }
        /**
         * Each opener below starts its screen and then logs an event; the view argument is passed
         * along from the click listener.
         */
        private fun openAlbums(activity: PhotoVideoCleanHomeActivity, view: View) {
            val intent = Intent(activity, AlbumActivity::class.java)
            activity.startActivity(intent)
            EventLogger.logEvent(decode(""), null)
        }

        private fun openTooLargePhotos(activity: PhotoVideoCleanHomeActivity, view: View) {
            val intent = Intent(activity, ImagePreviewActivity::class.java)
            // The too-large and screenshot openers start the same ImagePreviewActivity; the only
            // difference between the two intents is the title string put in this extra.
            intent.putExtra(decode(""), activity.getString(R.string.image_preview_activity_title_too_large_photo))
            activity.startActivity(intent)
            EventLogger.logEvent(decode(""), null)
        }

        private fun openScreenshots(activity: PhotoVideoCleanHomeActivity, view: View) {
            val intent = Intent(activity, ImagePreviewActivity::class.java)
            intent.putExtra(decode(""), activity.getString(R.string.image_preview_activity_title_screenshot))
            activity.startActivity(intent)
            EventLogger.logEvent(decode(""), null)
        }

        private fun openDuplicatePhotos(activity: PhotoVideoCleanHomeActivity, view: View) {
            val intent = Intent(activity, DuplicatePhotosActivity::class.java)
            activity.startActivity(intent)
            EventLogger.logEvent(decode(""), null)
        }

        /**
         * Skips the load while the activity is finishing. The slot then keeps the GONE it got from
         * the reset in updateDuplicatePreview, since visibility is set only after this check.
         */
        private fun loadPreview(activity: PhotoVideoCleanHomeActivity, imageView: AppCompatImageView, photo: PhotoItem) {
            if (activity.isFinishing) {
                return
            }
            imageView.visibility = View.VISIBLE
            // centerCrop scales the image to cover the slot and crops the overflow, so each
            // preview fills its view.
            val glideRequest = Glide.with(activity).load(photo.path).centerCrop()
            glideRequest.into(imageView)
        }

        private fun openRecycleBin(activity: PhotoVideoCleanHomeActivity, view: View) {
            // If RecycleBinActivity is already in the task, these flags remove the activities
            // above it and give the existing instance the intent instead of creating a new one.
            // Unlike the other openers, no event is logged.
            val intent = Intent(activity, RecycleBinActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            activity.startActivity(intent)
        }
    }
}
