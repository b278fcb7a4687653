package common.app.modules.core

/** Hidden strings: passed through unchanged. */
object StringDecoder {
    fun decode(s: String): String = com.oh.app.common.StringHelper.decode(s)
}
