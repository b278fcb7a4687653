/*
 * A shared slot for the density, null until some code stores one.
 */
package c.a.m.c

/** The screen density, cached by the first screen that reads it. */
object DisplayMetricsCache {
    var density: Float? = null
}
