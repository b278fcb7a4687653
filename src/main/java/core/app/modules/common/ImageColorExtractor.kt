/*
 * Averages the RGB of every pixel in one horizontal third of a bitmap, reading each pixel through
 * getPixel.
 */
package core.app.modules.common

import android.graphics.Bitmap
import android.graphics.Color

/** Average colours of a picture's horizontal thirds. */
object ImageColorExtractor {
    /** The average colour of third [part] (0 top, 1 middle, 2 bottom) of [bitmap]. */
    fun extractColor(bitmap: Bitmap, part: Int): Int {
        // Integer division splits the rows. For height 10, part 0 covers rows 0 to 2, part 1 rows
        // 3 to 5 and part 2 rows 6 to 9, so the remainder falls to the bottom third.
        val top = bitmap.height * part / 3
        val bottom = bitmap.height * (part + 1) / 3
        var r = 0L
        var g = 0L
        var b = 0L
        var count = 0
        for (y in top until bottom) {
            for (x in 0 until bitmap.width) {
                val pixel = bitmap.getPixel(x, y)
                r += Color.red(pixel)
                g += Color.green(pixel)
                b += Color.blue(pixel)
                count++
            }
        }
        // A bitmap under three rows high, or of zero width, can leave a third empty. An empty
        // third returns black instead of dividing by zero.
        if (count == 0) return Color.BLACK
        return Color.rgb((r / count).toInt(), (g / count).toInt(), (b / count).toInt())
    }
}
