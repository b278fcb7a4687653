/*
 * The core ReleasableItem with its type argument fixed to Any.
 */
package c.a.m.c

typealias ReleasableItem = core.app.module.common.ReleasableItem<Any>
