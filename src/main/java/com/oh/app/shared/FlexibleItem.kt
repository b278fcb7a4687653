package com.oh.app.shared

typealias FlexibleItem<VH> = common.app.module.core.FlexibleItem<VH>
