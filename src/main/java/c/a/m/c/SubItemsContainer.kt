/*
 * Lets a header item hand out its listed items, element type unchecked.
 */
package c.a.m.c

/** An item holding the items listed under it. */
interface SubItemsContainer {
    fun getSubItems(): List<*>
}
