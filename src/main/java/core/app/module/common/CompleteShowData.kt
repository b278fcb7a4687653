/*
 * Shared in-memory viewer state; DeleteResultHandler keeps currentIndex inside the list after
 * deletions.
 */
package core.app.module.common

import c.a.m.c.PhotoItem

/** The photos the full-screen viewer shows and the one it is on. */
object CompleteShowData {
    val photos = ArrayList<PhotoItem>()

    var currentIndex = 0

    fun photoCount() = photos.size
}
