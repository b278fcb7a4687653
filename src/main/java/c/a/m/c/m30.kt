/*
 * Exposes StringHelper.decode under m30, returning whatever decode returns.
 */
package c.a.m.c

import com.oh.app.common.StringHelper

/** Hidden strings: passed through unchanged. */
@Suppress("ClassName")
object m30 {
    fun 㦡(s: String): String = StringHelper.decode(s)
}
