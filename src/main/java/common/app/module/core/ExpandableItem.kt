package common.app.module.core

typealias ExpandableItem<VH, S> = core.app.module.common.ExpandableItem<VH, S>
