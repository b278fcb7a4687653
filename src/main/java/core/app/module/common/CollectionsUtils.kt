package core.app.module.common

typealias CollectionsUtils = com.app.module.common.CollectionsUtils
