/*
 * Returns the list an ItemWrapper carries, as the same list object.
 */
package c.a.m.c

object ListHelper {
    fun <T> unwrap(wrapper: ItemWrapper<T>): List<T> = wrapper.items
}
