/*
 * Another name for PhotoItem, usable here without its package.
 */
package common.app.module.core

typealias PhotoItem = c.a.m.c.PhotoItem
