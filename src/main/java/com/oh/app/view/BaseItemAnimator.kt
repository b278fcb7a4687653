package com.oh.app.view

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * A RecyclerView item animator whose subclass draws the adds and removes: [canAnimateInAdd] prepares an added row,
 * [animateHoldingAdd] and [animateRemove] start its animation with a [DefaultAddVpaListener] or
 * [DefaultRemoveVpaListener], which tell the list when it ends. Moves and changes are not animated.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {
    protected val mDefaultInterpolator: Interpolator = DecelerateInterpolator()
    private val pendingAdds = ArrayList<RecyclerView.ViewHolder>()
    private val pendingRemoves = ArrayList<RecyclerView.ViewHolder>()
    private val running = ArrayList<RecyclerView.ViewHolder>()

    open fun canAnimateInAdd(holder: RecyclerView.ViewHolder) = false

    open fun animateHoldingAdd(holder: RecyclerView.ViewHolder, itemIndex: Int) {}

    abstract fun animateRemove(holder: RecyclerView.ViewHolder, itemIndex: Int)

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        if (!canAnimateInAdd(holder)) {
            dispatchAddFinished(holder)
            return false
        }
        pendingAdds.add(holder)
        return true
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        pendingRemoves.add(holder)
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        dispatchMoveFinished(holder)
        return false
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
                               fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        dispatchChangeFinished(oldHolder, true)
        if (newHolder != null && newHolder !== oldHolder) dispatchChangeFinished(newHolder, false)
        return false
    }

    override fun runPendingAnimations() {
        pendingRemoves.forEachIndexed { i, holder -> start(holder, removeDuration) { animateRemove(holder, i) } }
        pendingAdds.forEachIndexed { i, holder -> start(holder, addDuration) { animateHoldingAdd(holder, i) } }
        pendingRemoves.clear()
        pendingAdds.clear()
    }

    private fun start(holder: RecyclerView.ViewHolder, duration: Long, animation: () -> Unit) {
        running.add(holder)
        ViewCompat.animate(holder.itemView).setDuration(duration)
        animation()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        ViewCompat.animate(item.itemView).cancel()
        if (pendingRemoves.remove(item)) dispatchRemoveFinished(item)
        if (pendingAdds.remove(item)) finishAdd(item)
    }

    override fun endAnimations() {
        ArrayList(running).forEach { ViewCompat.animate(it.itemView).cancel() }
        ArrayList(pendingRemoves).forEach { endAnimation(it) }
        ArrayList(pendingAdds).forEach { endAnimation(it) }
    }

    override fun isRunning() = pendingAdds.isNotEmpty() || pendingRemoves.isNotEmpty() || running.isNotEmpty()

    private fun finishAdd(holder: RecyclerView.ViewHolder) {
        holder.itemView.translationX = 0f
        dispatchAddFinished(holder)
    }

    private fun finished(holder: RecyclerView.ViewHolder) {
        running.remove(holder)
        if (!isRunning) dispatchAnimationsFinished()
    }

    /** Ends an add animation started by [animateHoldingAdd]. */
    class DefaultAddVpaListener(private val holder: RecyclerView.ViewHolder) : ViewPropertyAnimatorListener {
        override fun onAnimationStart(view: View) {}

        override fun onAnimationEnd(view: View) {
            ViewCompat.animate(view).setListener(null)
            animatorOf(holder)?.let {
                it.finishAdd(holder)
                it.finished(holder)
            }
        }

        override fun onAnimationCancel(view: View) {}
    }

    /** Ends a remove animation started by [animateRemove]; the row is put back in place for reuse. */
    class DefaultRemoveVpaListener(private val holder: RecyclerView.ViewHolder) : ViewPropertyAnimatorListener {
        override fun onAnimationStart(view: View) {}

        override fun onAnimationEnd(view: View) {
            ViewCompat.animate(view).setListener(null)
            view.translationX = 0f
            animatorOf(holder)?.let {
                it.dispatchRemoveFinished(holder)
                it.finished(holder)
            }
        }

        override fun onAnimationCancel(view: View) {}
    }

    companion object {
        private fun animatorOf(holder: RecyclerView.ViewHolder) =
            (holder.itemView.parent as? RecyclerView)?.itemAnimator as? BaseItemAnimator
    }
}
