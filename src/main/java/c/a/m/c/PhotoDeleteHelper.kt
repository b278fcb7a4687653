/*
 * Hands a photo list and a start position to the full-screen viewer through the shared
 * CompleteShowData.
 */
package c.a.m.c

import android.app.Activity
import android.content.Intent
import com.oh.app.cleanmastermodules.photovideoclean.CompleteShowActivity
import core.app.module.common.CompleteShowData

/** Opens the full-screen viewer on [photos], at [index]. */
object PhotoDeleteHelper {
    fun show(activity: Activity, photos: ArrayList<PhotoItem>, index: Int) {
        // An index outside the list opens nothing and leaves CompleteShowData as it was. This
        // includes any index into an empty list.
        if (index !in photos.indices) return
        CompleteShowData.photos.clear()
        CompleteShowData.photos.addAll(photos)
        CompleteShowData.currentIndex = index
        activity.startActivity(Intent(activity, CompleteShowActivity::class.java))
    }

    fun launch(activity: Activity, photos: ArrayList<PhotoItem>, index: Int) = show(activity, photos, index)
}
