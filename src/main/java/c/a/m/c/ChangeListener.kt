/*
 * A shorter name here for the core module's ChangeListener.
 */
package c.a.m.c

typealias ChangeListener = common.app.module.core.ChangeListener
