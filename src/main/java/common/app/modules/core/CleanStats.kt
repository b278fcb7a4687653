/*
 * Current epoch time in whole seconds, with the milliseconds dropped, as an Int.
 */
package common.app.modules.core

object CleanStats {
    /** Now, in seconds. */
    fun currentStamp(): Int = (System.currentTimeMillis() / 1000L).toInt()
}
