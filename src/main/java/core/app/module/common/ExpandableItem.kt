package core.app.module.common

typealias ExpandableItem<VH, S> = common.app.module.core.ExpandableItem<VH, S>
