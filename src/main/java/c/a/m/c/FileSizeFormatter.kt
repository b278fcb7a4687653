package c.a.m.c

typealias FileSizeFormatter = common.app.module.core.FileSizeFormatter
