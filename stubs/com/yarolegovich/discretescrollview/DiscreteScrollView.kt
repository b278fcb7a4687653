// Stand-in for the DiscreteScrollView library (not served here): a horizontal RecyclerView that centres and
// snaps its items and reports the centred one. Only the members the app calls.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer

class DiscreteScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    fun interface OnItemChangedListener<T : ViewHolder> {
        fun onCurrentItemChanged(viewHolder: T?, adapterPosition: Int)
    }

    private val itemChangedListeners = ArrayList<OnItemChangedListener<ViewHolder>>()
    private var itemTransformer: DiscreteScrollItemTransformer? = null
    private var transitionTimeMillis = 150
    private var slideOnFling = false
    private var currentPosition = NO_POSITION
    /** The item to centre when the side padding changes: the last one asked for or reported. */
    private var centrePosition = 0
    private val snapHelper = Snapper()
    /** After a data change another item may stand at the reported position: the next layout reports it again. */
    private val dataObserver = object : AdapterDataObserver() {
        override fun onChanged() {
            currentPosition = NO_POSITION
        }
    }

    init {
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            /** The item at [position] goes to the centre (the side padding) and so becomes the current item. */
            override fun scrollToPosition(position: Int) {
                centrePosition = position
                scrollToPositionWithOffset(position, 0)
            }
        }
        clipToPadding = false
        snapHelper.attachToRecyclerView(this)
    }

    fun setItemTransitionTimeMillis(millis: Int) {
        transitionTimeMillis = millis
    }

    /** With [slide] a fling may pass several items, else it moves one item at most. */
    fun setSlideOnFling(slide: Boolean) {
        slideOnFling = slide
    }

    fun setItemTransformer(transformer: DiscreteScrollItemTransformer) {
        itemTransformer = transformer
        applyTransformer()
    }

    fun addOnItemChangedListener(listener: OnItemChangedListener<ViewHolder>) {
        itemChangedListeners.add(listener)
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        getAdapter()?.unregisterAdapterDataObserver(dataObserver)
        currentPosition = NO_POSITION
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(dataObserver)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Side padding of half the free width lets the first and the last item reach the centre
        val first = getChildAt(0)
        if (first != null) {
            val padding = (width - first.width) / 2
            if (padding != paddingLeft) {
                setPadding(padding, paddingTop, padding, paddingBottom)
                // The layout above was made under the old padding: lay out again, with the item to report centred
                layoutManager?.scrollToPosition(centrePosition)
                super.onLayout(changed, l, t, r, b)
            }
        }
        applyTransformer()
        updateCurrentItem()
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        applyTransformer()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem()
        }
    }

    private fun applyTransformer() {
        val transformer = itemTransformer ?: return
        val center = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.width > 0) {
                // Positions are not capped here, so an item two widths right of the centre gets 2,
                // while the library caps them to -1..1.
                transformer.transformItem(child, ((child.left + child.right) / 2f - center) / child.width)
            }
        }
    }

    private fun updateCurrentItem() {
        val view = snapHelper.findSnapView(layoutManager) ?: return
        val position = getChildAdapterPosition(view)
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position
            centrePosition = position
            val holder = getChildViewHolder(view)
            itemChangedListeners.forEach { it.onCurrentItemChanged(holder, position) }
        }
    }

    private inner class Snapper : LinearSnapHelper() {

        override fun findTargetSnapPosition(layoutManager: LayoutManager, velocityX: Int, velocityY: Int): Int {
            val target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            if (slideOnFling || target == NO_POSITION || currentPosition == NO_POSITION) {
                return target
            }
            return target.coerceIn(currentPosition - 1, currentPosition + 1)
        }

        override fun createScroller(layoutManager: LayoutManager): SmoothScroller =
            object : LinearSmoothScroller(context) {
                override fun onTargetFound(targetView: View, state: State, action: Action) {
                    val distance = calculateDistanceToFinalSnap(layoutManager, targetView) ?: return
                    action.update(distance[0], distance[1], transitionTimeMillis, DecelerateInterpolator())
                }
            }
    }
}
