package com.app.module.common

typealias EventLogger = core.app.module.common.EventLogger
