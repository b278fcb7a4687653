/*
 * Exposes the common module's JunkCache under this package name.
 */
package c.a.m.c

typealias JunkCache = com.app.module.common.JunkCache
