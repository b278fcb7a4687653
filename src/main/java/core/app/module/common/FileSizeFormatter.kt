package core.app.module.common

typealias FileSizeFormatter = common.app.module.core.FileSizeFormatter
