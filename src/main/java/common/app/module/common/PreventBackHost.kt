/*
 * Lets a screen hold a flag that is true while its leave prompt is showing.
 */
package common.app.module.common

/** A screen that asks before Back leaves it; the flag is whether it is asking now. */
interface PreventBackHost {
    fun isPreventBack(): Boolean

    fun setPreventBack(enabled: Boolean)
}
