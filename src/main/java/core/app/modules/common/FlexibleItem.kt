package core.app.modules.common

typealias FlexibleItem<VH> = common.app.module.core.FlexibleItem<VH>
