package core.app.modules.common

typealias FileSizeFormatter = common.app.module.core.FileSizeFormatter
