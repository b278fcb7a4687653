/*
 * Lets a list item implement onCreateViewHolder and onBindViewHolder, while the base class calls
 * createViewHolder and bindViewHolder, which forward to them.
 */
package com.oh.app.cleanmastermodules.spaceclean.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter

/** A list row that makes and binds its view holder in onCreateViewHolder / onBindViewHolder. */
abstract class FlexibleItem : common.app.misc.core.FlexibleItem() {
    abstract fun onCreateViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any?>)

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?) = onCreateViewHolder(view, adapter)

    /**
     * A null payload list reaches the subclass as an empty list, so onBindViewHolder never sees
     * null.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>?) =
        onBindViewHolder(adapter, holder, position, payloads ?: emptyList<Any?>())
}
