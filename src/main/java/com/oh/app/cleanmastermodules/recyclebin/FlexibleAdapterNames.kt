package com.oh.app.cleanmastermodules.recyclebin

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

// FlexibleAdapter members under the shrunk names this package calls them by.

/** = expandItemsAtStartUp() */
fun <T : IFlexible<*>> FlexibleAdapter<T>.ئ(): FlexibleAdapter<T> = expandItemsAtStartUp()

/** = getItem(position) */
fun <T : IFlexible<*>> FlexibleAdapter<T>.ᆤ(position: Int): T? = getItem(position)

/** = updateDataSet(items, animate) */
fun <T : IFlexible<*>> FlexibleAdapter<T>.ற(items: List<T>, animate: Boolean) = updateDataSet(items, animate)
