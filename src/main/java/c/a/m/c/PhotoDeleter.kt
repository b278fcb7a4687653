/*
 * Deletes in two steps. The paths go to JunkCache on the calling thread. Then a main-thread task
 * removes the photos from every scan cache and duplicate group before telling the listener.
 */
package c.a.m.c

import android.os.Handler
import android.os.Looper

/** Moves photos into the recycle bin and takes them out of the scan results. Runs on a worker thread. */
object PhotoDeleter {

    interface Listener {
        /** Called on the main thread once [photos] are gone. */
        fun onDeleted(photos: List<PhotoItem>)
    }

    fun delete(photos: List<PhotoItem>, listener: Listener?) {
        JunkCache.into(photos.map { it.path })
        // Posting the task keeps every cache change, and the listener call, on the main thread.
        Handler(Looper.getMainLooper()).post {
            forget(photos)
            listener?.onDeleted(photos)
        }
    }

    private fun forget(photos: List<PhotoItem>) {
        val deleted = photos.toSet()
        val cache = common.app.modules.core.PhotoScanCache
        // Each size total drops only when its list really held the photo, so the totals stay equal
        // to their lists' sums.
        photos.forEach { photo ->
            if (cache.photos.remove(photo)) cache.totalSize -= photo.size
            if (cache.largePhotos.remove(photo)) cache.tooLargeSize -= photo.size
            if (cache.screenshots.remove(photo)) cache.screenshotSize -= photo.size
        }
        DuplicatePhotoCache.groups.forEach { group -> group.images.removeAll { it.imageInfo in deleted } }
        // A group left with one photo has nothing look-alike any more: it goes with its photo
        val alone = DuplicatePhotoCache.groups.filter { it.images.size < 2 }
        DuplicatePhotoCache.groups.removeAll(alone)
        val gone = deleted + alone.flatMap { group -> group.images.map { it.imageInfo } }
        // Recomputed from scratch over the remaining groups, each of which now has at least two
        // photos.
        DuplicatePhotoCache.duplicateSize =
            DuplicatePhotoCache.groups.sumOf { group -> DuplicatePhotoCache.spareSize(group.images.map { it.imageInfo }) }
        DuplicatePhotoCache.previewItems.removeAll(gone)
        DuplicatePhotoCache.selectedPhotos.removeAll(gone)
    }
}
