/*
 * Header item for a FlexibleAdapter list that shows a ThreeStateLargeView and reports its state
 * through onStateChange. bindViewHolder pushes the stored state into the view. A click copies the
 * view's state back into the item before calling the callback, so a rebind after scrolling shows
 * the last state picked rather than the initial 1.
 */
package com.oh.app.cleanmastermodules.clipboard.item

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.FlexibleItem
import com.oh.app.R
import com.oh.app.view.ThreeStateLargeView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class ClipboardHeader(
    val onStateChange: (Int) -> Unit
) : FlexibleItem<ClipboardHeader.ViewHolder>() {

    // Initial state shown by the three-state view
    var state = 1

    /**
     * Equality and hashCode rest only on the callback reference, so two headers sharing one lambda
     * are equal whatever their state.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other == null) {
            false
        } else if (javaClass != other.javaClass) {
            false
        } else if (other is ClipboardHeader) {
            onStateChange == other.onStateChange
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return onStateChange.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_header_clipboard
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<*>,
        holder: ViewHolder, position: Int, payloads: MutableList<Any?>
    ) {
        holder.threeStateView.state = state
        holder.threeStateView.setOnClickListener {
            // The state is read back from the view, not computed here, so the item mirrors
            // whatever the view now holds.
            state = holder.threeStateView.state
            onStateChange.invoke(state)
        }
    }

    class ViewHolder(
        view: View, adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(view, adapter, false) {
        val threeStateView: ThreeStateLargeView = view.findViewById(R.id.three_state_view)
    }
}
