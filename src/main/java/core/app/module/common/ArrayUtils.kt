package core.app.module.common

typealias ArrayUtils = core.app.misc.common.ArrayUtils
