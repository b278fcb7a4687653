/*
 * Exposes the core module's OnChangeListener under this package.
 */
package c.a.m.c

typealias OnChangeListener = common.app.module.core.OnChangeListener
