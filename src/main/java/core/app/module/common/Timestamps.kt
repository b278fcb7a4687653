/*
 * Gives the current Unix time in whole seconds, narrowed from Long to Int.
 */
package core.app.module.common

object Timestamps {
    fun nowSeconds(): Int = (System.currentTimeMillis() / 1000L).toInt()
}
