package common.app.misc.core

typealias EventTracker2 = com.oh.app.common.EventLogger
