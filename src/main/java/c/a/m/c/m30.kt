package c.a.m.c

import com.oh.app.common.StringHelper

/** Hidden strings: passed through unchanged (the body is com.oh.app.common.StringHelper). */
@Suppress("ClassName")
object m30 {
    @JvmStatic
    fun 㦡(s: String): String = StringHelper.decode(s)
}
