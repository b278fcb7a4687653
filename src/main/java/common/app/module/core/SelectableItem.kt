package common.app.module.core

/** A row that can be selected. */
interface SelectableItem
