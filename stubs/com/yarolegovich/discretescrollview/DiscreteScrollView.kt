// Stand-in for the DiscreteScrollView library (not served here): small working replacement, called members only.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer

/**
 * A horizontal list that snaps its items to the centre and reports the centred ("current") item.
 * A fling moves one item, or several with [setSlideOnFling].
 */
class DiscreteScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    fun interface OnItemChangedListener<T : ViewHolder> {
        fun onCurrentItemChanged(viewHolder: T?, adapterPosition: Int)
    }

    private val listeners = ArrayList<OnItemChangedListener<ViewHolder>>()
    private var transformer: DiscreteScrollItemTransformer? = null
    private var snapHelper: androidx.recyclerview.widget.SnapHelper = PagerSnapHelper()
    private var transitionTimeMillis = 150
    private var currentItem = NO_POSITION
    private var notifiedItem = NO_POSITION
    private var laidOut = false

    init {
        layoutManager = CenterLayoutManager()
        snapHelper.attachToRecyclerView(this)
    }

    fun setItemTransitionTimeMillis(millis: Int) {
        transitionTimeMillis = millis
    }

    fun setSlideOnFling(slideOnFling: Boolean) {
        snapHelper.attachToRecyclerView(null)
        snapHelper = if (slideOnFling) LinearSnapHelper() else PagerSnapHelper()
        snapHelper.attachToRecyclerView(this)
    }

    fun setItemTransformer(transformer: DiscreteScrollItemTransformer) {
        this.transformer = transformer
    }

    fun addOnItemChangedListener(listener: OnItemChangedListener<ViewHolder>) {
        listeners.add(listener)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) {
            val centre = layoutManager?.let { snapHelper.findSnapView(it) } ?: return
            setCurrent(getChildAdapterPosition(centre))
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        transformItems()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        transformItems()
        laidOut = true
        if (currentItem == NO_POSITION && (adapter?.itemCount ?: 0) > 0) currentItem = 0
        if (currentItem != notifiedItem) post { notifyCurrentItem() }
    }

    private fun setCurrent(position: Int) {
        if (position == NO_POSITION) return
        currentItem = position
        if (laidOut) notifyCurrentItem()
    }

    /** Tells the listeners about the current item, once for each change. */
    private fun notifyCurrentItem() {
        val position = currentItem
        if (position == NO_POSITION || position == notifiedItem) return
        notifiedItem = position
        val holder = findViewHolderForAdapterPosition(position)
        listeners.forEach { it.onCurrentItemChanged(holder, position) }
    }

    private fun transformItems() {
        val transformer = transformer ?: return
        val centre = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.width == 0) continue
            transformer.transformItem(child, (child.left + child.width / 2f - centre) / child.width)
        }
    }

    /** Lays items out in a row; scrolling to a position centres it and makes it the current item. */
    private inner class CenterLayoutManager : LinearLayoutManager(context, HORIZONTAL, false) {
        override fun scrollToPosition(position: Int) {
            val itemWidth = getChildAt(0)?.width ?: 0
            scrollToPositionWithOffset(position, (width - itemWidth) / 2)
            setCurrent(position)
        }

        /** Moves to [position] taking the item transition time. */
        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: State, position: Int) {
            startSmoothScroll(object : LinearSmoothScroller(context) {
                override fun calculateTimeForScrolling(dx: Int) = transitionTimeMillis
            }.apply { targetPosition = position })
        }
    }
}
