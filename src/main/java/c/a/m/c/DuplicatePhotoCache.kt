/*
 * In-memory state of the duplicate-photo feature. groups holds the look-alike sets and
 * selectedPhotos holds the user's choice. photos and items are rebuilt from groups on every read,
 * so they always reflect the latest removals.
 */
package c.a.m.c

import com.oh.app.cleanmastermodules.photovideoclean.item.HeadItem

/** The look-alike photo groups of the last scan and the photos selected in them. */
object DuplicatePhotoCache {

    interface SelectionListener {
        /** [totalSize]: bytes of the selected photos; [totalCount]: how many are selected. */
        fun onSelectionChanged(totalSize: Long, totalCount: Int)

        fun onItemClick(index: Int)

        /**
         * Defaults to onItemClick, so implementers need only supply that one.
         */
        fun onPhotoClicked(index: Int) = onItemClick(index)
    }

    val groups = ArrayList<HeadItem>()

    /** The photos shown on the home screen's duplicate tile. */
    val previewItems = ArrayList<PhotoItem>()

    /** Bytes that deleting all but one photo of each group frees. */
    var duplicateSize = 0L

    /** Bytes that deleting all of one group's [photos] but the best (highest score) frees. */
    fun spareSize(photos: List<PhotoItem>) = photos.sumOf { it.size } - photos.maxOf { it.score }.toLong()

    /**
     * A LinkedHashSet keeps the order of selection and counts a photo selected twice only once.
     */
    val selectedPhotos: MutableCollection<PhotoItem> = LinkedHashSet()

    val selectedItems get() = selectedPhotos

    var listener: SelectionListener? = null

    /**
     * Another name for listener; both refer to the same field.
     */
    var selectionListener
        get() = listener
        set(value) {
            listener = value
        }

    /** Bytes of the selected photos. */
    fun selectedSize(): Long = selectedPhotos.sumOf { it.size }

    /** The grouped photos, group after group. */
    val photos: List<PhotoItem> get() = groups.flatMap { group -> group.images.map { it.imageInfo } }

    val allPhotos get() = photos

    /** The list the duplicate screen shows: each group's header followed by its photos. */
    fun items(): List<FlexibleItem<*>> = groups.flatMap { listOf<FlexibleItem<*>>(it) + it.images }
}
