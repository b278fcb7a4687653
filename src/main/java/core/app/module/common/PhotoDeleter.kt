/*
 * Short name here for c.a.m.c.PhotoDeleter, used unchanged.
 */
package core.app.module.common

typealias PhotoDeleter = c.a.m.c.PhotoDeleter
