/*
 * Runs on AppExecutors.executor: queries MediaStore for photos and then videos, adds each existing
 * file to PhotoScanCache's lists and byte totals, then hashes every photo and groups near matches
 * into DuplicatePhotoCache. The finally block clears PhotoScanCache.scanning and calls onComplete
 * even when a step throws. Nothing here empties the caches first, so a second run adds its files
 * on top of the first run's.
 */
package common.app.modules.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import c.a.m.c.AppExecutors
import com.oh.app.cleanmastermodules.photovideoclean.item.HeadItem
import com.oh.app.cleanmastermodules.photovideoclean.item.ImageItem
import com.oh.framework.app.base.BaseApplication
import core.app.module.common.ScreenshotDir
import java.io.File
import java.io.FileInputStream

/**
 * Scans MediaStore's photos and videos into [PhotoScanCache] (sizes, too-large photos, screenshots), then groups
 * look-alike photos into [DuplicatePhotoCache]. Reports to [callback] as it goes, on its worker thread.
 */
class DuplicateScanTask(private val callback: PhotoScanCache.ScanCallback) {

    fun execute() {
        AppExecutors.executor.execute {
            try {
                scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true)
                scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false)
                findDuplicates()
            } finally {
                PhotoScanCache.scanning.set(false)
                callback.onComplete()
            }
        }
    }

    private fun scan(uri: Uri, isPhoto: Boolean) {
        val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED)
        val cursor = try {
            BaseApplication.getContext().contentResolver.query(uri, projection, null, null, null)
        } catch (e: RuntimeException) {
            null
        } ?: return
        val screenshotDir = ScreenshotDir.path
        cursor.use {
            var found = 0
            while (it.moveToNext()) {
                val path = it.getString(0) ?: continue
                val file = File(path)
                // Rows whose file is gone or is not a regular file are skipped and not counted
                // toward updates.
                if (!file.isFile) continue
                // A MediaStore size of zero or less falls back to the length on disk.
                val size = if (it.getLong(1) > 0) it.getLong(1) else file.length()
                val photo = PhotoItem(path, size, it.getLong(2), size.toDouble())
                PhotoScanCache.totalSize += size
                if (!isPhoto) {
                    PhotoScanCache.videos.add(photo)
                } else {
                    PhotoScanCache.photos.add(photo)
                    // The bound is inclusive: a 3,145,728-byte photo is large, but one a byte
                    // smaller is not.
                    if (size >= LARGE_PHOTO_SIZE) {
                        PhotoScanCache.largePhotos.add(photo)
                        PhotoScanCache.tooLargeSize += size
                    }
                    if (file.parent == screenshotDir) {
                        PhotoScanCache.screenshots.add(photo)
                        PhotoScanCache.screenshotSize += size
                    }
                }
                // With 45 files, onUpdate fires at 20 and at 40, then once more below for the last
                // 5.
                if (++found % UPDATE_EVERY == 0) callback.onUpdate()
            }
        }
        callback.onUpdate()
    }

    private fun findDuplicates() {
        val context = BaseApplication.getContext()
        val groups = ArrayList<MutableList<Pair<PhotoItem, Long>>>()
        // Oldest first, so each group's first member, the one all later photos are compared with,
        // is its oldest photo.
        PhotoScanCache.getAllPhotos().sortedBy { it.timestamp }.forEach { photo ->
            val hash = hashOf(photo.path) ?: return@forEach
            // A photo joins the first group whose leader is close enough, even when a later leader
            // is closer.
            val group = groups.firstOrNull { isSimilar(it[0].second, hash) }
            if (group != null) group.add(photo to hash) else groups.add(mutableListOf(photo to hash))
        }
        // Groups of one are dropped, so only photos with a look-alike are reported.
        groups.filter { it.size > 1 }.forEach { group ->
            val head = HeadItem(context, "")
            group.forEach { (photo, _) -> head.addImage(ImageItem(context, photo)) }
            DuplicatePhotoCache.groups.add(head)
            DuplicatePhotoCache.previewItems.addAll(group.map { it.first })
            DuplicatePhotoCache.duplicateSize += DuplicatePhotoCache.spareSize(group.map { it.first })
        }
    }

    companion object {
        /** Photos from this size on are "too large". */
        const val LARGE_PHOTO_SIZE = 3L * 1024 * 1024
        private const val UPDATE_EVERY = 20
        /** At most this many of the 64 hash bits may differ between look-alike photos. */
        private const val MAX_DISTANCE = 6

        /**
         * Hashes differing in 6 bits count as similar; hashes differing in 7 do not.
         */
        fun isSimilar(hash1: Long, hash2: Long) = java.lang.Long.bitCount(hash1 xor hash2) <= MAX_DISTANCE

        /** A difference hash: each bit tells whether a pixel of the 9x8 grey thumbnail is brighter than the next. */
        fun hashOf(path: String): Long? {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            decode(path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            val options = BitmapFactory.Options().apply {
                // A 4000x3000 photo asks for 3000/64 = 46, which the decoder rounds down to the
                // power of two 32, giving about 125x94.
                inSampleSize = maxOf(1, minOf(bounds.outWidth, bounds.outHeight) / 64)
            }
            val bitmap = decode(path, options) ?: return null
            val small = Bitmap.createScaledBitmap(bitmap, 9, 8, true)
            var hash = 0L
            for (y in 0 until 8) {
                for (x in 0 until 8) {
                    hash = hash shl 1
                    if (grey(small.getPixel(x, y)) > grey(small.getPixel(x + 1, y))) hash = hash or 1
                }
            }
            // createScaledBitmap can return the source itself when sizes already match, so the
            // same bitmap isn't recycled twice.
            if (small !== bitmap) small.recycle()
            bitmap.recycle()
            return hash
        }

        private fun decode(path: String, options: BitmapFactory.Options) =
            FileInputStream(path).use { BitmapFactory.decodeStream(it, null, options) }

        private fun grey(color: Int) = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114
    }
}
