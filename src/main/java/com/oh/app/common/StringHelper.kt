/*
 * All four functions return their argument unchanged; getString and text go through decode.
 */
package com.oh.app.common

/** Hidden strings: passed through unchanged. */
object StringHelper {
    fun decode(s: String): String = s

    fun get(s: String): String = s

    fun getString(s: String): String = decode(s)

    fun text(s: String): String = decode(s)
}
