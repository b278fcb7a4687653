/*
 * Compares two photos' three stored colours channel by channel. All nine differences must be at
 * most 24 for a match.
 */
package core.app.modules.common

import android.graphics.Color
import kotlin.math.abs

/** Two photos look alike when the colours of their top, middle and bottom thirds are close. */
object PhotoMatcher {
    /** Largest difference of one colour channel between look-alike photos. */
    private const val MAX_CHANNEL_DIFFERENCE = 24

    fun matches(a: PhotoInfo, b: PhotoInfo): Boolean =
        isClose(a.topColor, b.topColor) && isClose(a.middleColor, b.middleColor) && isClose(a.bottomColor, b.bottomColor)

    /**
     * Alpha is ignored. Example: (100,50,50) and (124,70,30) match, since no channel differs by
     * more than 24; a red of 125 would not.
     */
    private fun isClose(c1: Int, c2: Int) =
        abs(Color.red(c1) - Color.red(c2)) <= MAX_CHANNEL_DIFFERENCE &&
            abs(Color.green(c1) - Color.green(c2)) <= MAX_CHANNEL_DIFFERENCE &&
            abs(Color.blue(c1) - Color.blue(c2)) <= MAX_CHANNEL_DIFFERENCE
}
