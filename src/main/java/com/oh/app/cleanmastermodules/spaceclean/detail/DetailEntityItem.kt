/*
 * Base class for the selectable file rows grouped under a header. Each row carries a FileTypeInfo
 * and a select state. DetailHeadItem reads that state, sets it through setChecked, and hears of
 * row changes through the listener given to setChangeListener.
 */
package com.oh.app.cleanmastermodules.spaceclean.detail

import android.content.Context
import android.view.View
import common.app.module.core.ChangeListener
import common.app.module.core.FlexibleItem
import com.oh.clean.data.FileTypeInfo
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

abstract class DetailEntityItem(val context: Context, val fileTypeInfo: FileTypeInfo) : FlexibleItem<DetailEntityItem.ViewHolder>() {

    // 0 = checked, 1 = unchecked
    var selectState: Int = 1

    abstract fun setChecked(checked: Boolean)

    abstract fun setChangeListener(listener: ChangeListener?)

    open class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false)
}
