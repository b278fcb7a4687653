/*
 * Store shared with DuplicateScanTask, which fills it from a worker thread. The lists are
 * synchronized wrappers, and every getter copies under the list's lock, so a caller can iterate
 * its copy while a scan keeps adding.
 */
package common.app.modules.core

import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/** The photos and videos found by the last scan, with the home screen's figures. */
object PhotoScanCache {

    interface ScanCallback {
        /** More files were found. */
        fun onUpdate()

        fun onComplete()
    }

    @JvmField
    val scanning = AtomicBoolean(false)

    @JvmField
    val photos: MutableList<PhotoItem> = Collections.synchronizedList(ArrayList())

    @JvmField
    val videos: MutableList<PhotoItem> = Collections.synchronizedList(ArrayList())

    @JvmField
    val largePhotos: MutableList<PhotoItem> = Collections.synchronizedList(ArrayList())

    @JvmField
    val screenshots: MutableList<PhotoItem> = Collections.synchronizedList(ArrayList())

    /** Bytes of all photos and videos. */
    var totalSize = 0L

    var tooLargeSize = 0L

    var screenshotSize = 0L

    fun getPhotos(): List<PhotoItem> = ArrayList(photos)

    fun getAllPhotos(): ArrayList<PhotoItem> = ArrayList(photos)

    fun getScreenshots(): ArrayList<PhotoItem> = ArrayList(screenshots)

    /** The photos by folder path. */
    fun getFolderMap(): Map<String, List<PhotoItem>> =
        ArrayList(photos).groupByTo(LinkedHashMap()) { File(it.path).parent ?: "" }

    fun getAlbumMap() = getFolderMap()
}
