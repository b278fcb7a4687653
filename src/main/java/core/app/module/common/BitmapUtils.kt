/*
 * Draws a drawable at its intrinsic size; a drawable without one reports -1, which
 * coerceAtLeast(1) turns into one pixel.
 */
package core.app.module.common

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

object BitmapUtils {
    /** [drawable] drawn into a bitmap of its own size (1 px where it has none). */
    fun drawableToBitmap(drawable: Drawable): Bitmap =
        drawable.toBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1))
}
