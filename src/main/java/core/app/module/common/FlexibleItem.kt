package core.app.module.common

typealias FlexibleItem<VH> = common.app.module.core.FlexibleItem<VH>
