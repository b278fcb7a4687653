package common.app.module.core

/** Hidden strings: passed through unchanged. */
typealias StringDecoder = com.oh.app.common.StringHelper
