package core.app.module.common

/** A banner row of the risk list. */
interface BannerItem
