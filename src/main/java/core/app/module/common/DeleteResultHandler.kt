/*
 * Clears deleted photos from CompleteShowData, then refreshes the viewer's pager and thumbnail
 * strip.
 */
package core.app.module.common

import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.PhotoDeleter
import c.a.m.c.PhotoItem
import com.oh.app.R
import com.oh.app.cleanmastermodules.photovideoclean.CompleteShowActivity

/** Takes deleted photos out of the viewer; closes it when none is left. */
class DeleteResultHandler(private val activity: CompleteShowActivity) : PhotoDeleter.Listener {
    override fun onDeleted(photos: List<PhotoItem>) {
        // As a set, each contains check during removal is a hash lookup.
        CompleteShowData.photos.removeAll(photos.toSet())
        if (CompleteShowData.photos.isEmpty()) {
            activity.finish()
            return
        }
        // Keeps the index on an existing photo: five photos at index 4 with two deleted leave
        // count 3 and index 2.
        CompleteShowData.currentIndex = CompleteShowData.currentIndex.coerceAtMost(CompleteShowData.photoCount() - 1)
        activity.pagerAdapter.notifyDataSetChanged()
        activity.findViewById<RecyclerView>(R.id.discrete_scroll_view).adapter?.notifyDataSetChanged()
    }
}
