/*
 * The expanded state and nesting level that a group header reports.
 */
package c.a.m.c

/** A group header whose sub-items are listed under it. */
interface ExpandableItem {
    fun getExpansionLevel(): Int

    fun setExpanded(expanded: Boolean)

    fun isExpanded(): Boolean
}
