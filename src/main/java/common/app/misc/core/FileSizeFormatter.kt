package common.app.misc.core

typealias FileSizeFormatter = common.app.module.core.FileSizeFormatter
