package c.a.m.c

/** A list handed over whole. */
class ItemWrapper<T>(val items: List<T>)
