/*
 * After a delete, sends the current selection size and count to the duplicate cache's listener.
 */
package c.a.m.c

import android.app.Activity

/** Refreshes the duplicate screen's list and counters once its selected photos are deleted. */
class DeleteProgressCallback(private val activity: Activity) : PhotoDeleter.Listener {
    override fun onDeleted(photos: List<PhotoItem>) {
        // A screen that is closing gets no update.
        if (activity.isFinishing) return
        DuplicatePhotoCache.listener?.onSelectionChanged(DuplicatePhotoCache.selectedSize(), DuplicatePhotoCache.selectedPhotos.size)
    }
}
