package common.app.module.core

typealias FlexibleItem2 = core.app.module.common.ReleasableItem<Any>
