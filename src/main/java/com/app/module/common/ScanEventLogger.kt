package com.app.module.common

/** The events of a prompt page opened for a scan: logged as a junk-clean prompt's are. */
typealias ScanEventLogger = CleanEventLogger
