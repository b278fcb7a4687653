package common.app.module.core

object ArrayUtils {
    /** Sorts [list] in place by [comparator]. */
    fun <T> sort(list: MutableList<T>, comparator: (T, T) -> Int) = list.sortWith(comparator)
}
