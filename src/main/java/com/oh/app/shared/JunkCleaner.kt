package com.oh.app.shared

typealias JunkCleaner = common.app.module.core.JunkCleaner
