/*
 * Returns the string held by the shared c.a.m.c provider instance.
 */
package com.app.module.core

object DefaultStringProvider {
    fun provide(): String = c.a.m.c.DefaultStringProvider.instance.get()
}
