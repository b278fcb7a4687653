package common.app.module.core

/** A row that holds something to let go of when its list closes. */
typealias Releasable = core.app.module.common.ReleasableItem<Any>
