/*
 * Draws a drawable resource at its intrinsic size; the !! throws if the id yields no drawable.
 */
package core.app.misc.util

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap

object BitmapUtils {
    /** Draws the vector drawable [id] into a bitmap of its own size. */
    fun loadSvg(context: Context, @DrawableRes id: Int): Bitmap =
        AppCompatResources.getDrawable(context, id)!!.toBitmap()
}
