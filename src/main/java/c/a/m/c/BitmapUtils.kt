/*
 * Turns drawable resources into bitmaps, and keeps a screen-width field that nothing here writes.
 */
package c.a.m.c

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object BitmapUtils {
    /** The screen width in pixels, -1 until measured. */
    var screenWidth = -1

    /** The drawable [id] drawn into a bitmap of its own size, or null when there is none. */
    fun getBitmap(context: Context, @DrawableRes id: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, id) ?: return null
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1. Both
        // sides are therefore raised to at least one pixel.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
