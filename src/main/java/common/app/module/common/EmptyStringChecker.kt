/*
 * Appends the non-empty names to list, in order, and returns that same list.
 */
package common.app.module.common

object EmptyStringChecker {
    /** [list] with the names [names] that are not empty. */
    fun addAll(list: ArrayList<String>, vararg names: String): Collection<String> =
        names.filterTo(list) { it.isNotEmpty() }
}
