/*
 * Compares channel, the fifth argument, with the five other strings, optionally ignoring case.
 */
package com.app.module.core

object EmptyStringChecker {
    /** Whether [channel] is one of the listed channels [a], [b], [c], [d], [e]. */
    fun check(ignoreCase: Boolean, a: String, b: String, c: String, channel: String, d: String, e: String): Boolean =
        listOf(a, b, c, d, e).any { it.equals(channel, ignoreCase) }
}
