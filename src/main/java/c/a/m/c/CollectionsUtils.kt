/*
 * Exposes core.app.misc.util CollectionsUtils under this package name.
 */
package c.a.m.c

typealias CollectionsUtils = core.app.misc.util.CollectionsUtils
