package com.oh.app.shared

typealias Releasable = core.app.module.common.ReleasableItem<Any>
