package com.oh.app.shared

typealias FileSizeFormatter = c.a.m.c.FileSizeFormatter
