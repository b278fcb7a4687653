package common.app.modules.core

typealias ExpandableItem<VH, S> = common.app.module.core.ExpandableItem<VH, S>
