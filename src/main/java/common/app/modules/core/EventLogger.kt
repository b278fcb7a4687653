package common.app.modules.core

typealias EventLogger = com.oh.app.common.EventLogger
