package c.a.m.c

object BitmapUtils {
    /** The screen width in pixels, -1 until measured. */
    var screenWidth = -1
}
