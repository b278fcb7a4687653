package com.oh.app.shared

typealias FlexibleItem2 = core.app.module.common.ReleasableItem<Any>
