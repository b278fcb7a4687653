/*
 * Wraps a SimpleAppInfoItem and its ViewHolder as a Unit-returning function object that takes no
 * arguments.
 */
package com.oh.app.cleanmastermodules.junkclean.item

import kotlin.jvm.internal.Lambda

class BindViewHolderAction(private val item: SimpleAppInfoItem, private val holder: SimpleAppInfoItem.ViewHolder) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        throw NullPointerException()
    }
}
