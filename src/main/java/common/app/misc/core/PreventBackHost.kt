/*
 * Lets a screen record whether its leave prompt is already showing.
 */
package common.app.misc.core

/** A screen that asks before the user leaves it: whether it has asked already. */
interface PreventBackHost {
    fun setPreventBackShowing(showing: Boolean)

    fun isPreventBackShowing(): Boolean
}
