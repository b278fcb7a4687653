package core.app.module.common

/** A list header row of the risk list. */
interface HeaderItem
