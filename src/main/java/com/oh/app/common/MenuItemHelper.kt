/*
 * Gathers small helpers behind several names. The id lookups all return the menu item's own id,
 * and the done-page calls all set the param's description. The animator helpers build a float
 * animator and strip an animator's listeners. combineHash folds one string into a running hash;
 * e.g. a null value, result 3 and multiplier 31 give 93.
 */
package com.oh.app.common

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.DisplayMetrics
import android.view.MenuItem
import com.oh.app.cleanmastermodules.donepage.DonePageUtils

object MenuItemHelper {
    /**
     * The tag takes no part in the result; only the item's id is returned.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getItemId(tag: String, item: MenuItem): Int = item.itemId

    /** One step of a hash: (hash of [value] + [result]) * [multiplier]. */
    fun combineHash(value: String?, result: Int, multiplier: Int): Int = ((value?.hashCode() ?: 0) + result) * multiplier
    fun resolveItemId(tag: String, item: MenuItem): Int = getItemId(tag, item)

    fun resolveId(tag: String, item: MenuItem): Int = getItemId(tag, item)

    fun getId(tag: String, item: MenuItem): Int = getItemId(tag, item)

    fun decodeMenuItem(tag: String, item: MenuItem): Int = getItemId(tag, item)

    fun getMenuItemId(tag: String, item: MenuItem): Int = getItemId(tag, item)

    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    /** Sets the done page's description. */
    @Suppress("UNUSED_PARAMETER")
    fun fillParam(tag: String, value: String, param: DonePageUtils.DoneParam, description: String) {
        param.description = description
    }

    /**
     * openDonePage, reportDone, sendDoneEvent and setDescription all behave exactly like
     * fillParam.
     */
    fun openDonePage(tag: String, value: String, param: DonePageUtils.DoneParam, description: String) =
        fillParam(tag, value, param, description)

    /** An animator over [values] that starts after [startDelay] ms and runs [duration] ms. */
    fun createAnimator(values: FloatArray, interpolator: TimeInterpolator, startDelay: Long, duration: Long): ValueAnimator =
        ValueAnimator.ofFloat(*values).also {
            // Nothing is started here; the caller starts the returned animator.
            it.interpolator = interpolator
            it.startDelay = startDelay
            it.duration = duration
        }

    fun reportDone(tag: String, value: String, param: DonePageUtils.DoneParam, description: String) =
        fillParam(tag, value, param, description)

    fun sendDoneEvent(tag: String, value: String, param: DonePageUtils.DoneParam, description: String) =
        fillParam(tag, value, param, description)

    fun setDescription(tag: String, value: String, param: DonePageUtils.DoneParam, description: String) =
        fillParam(tag, value, param, description)

    /** The animator loses the listeners of its last run. */
    fun resetAnimator(animator: ValueAnimator) {
        // Both kinds of listener are cleared, so a reused animator never calls back into an
        // earlier run's listeners.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
    }
}
