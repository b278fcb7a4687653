/*
 * Another name for PhotoDeleter, usable here without its package.
 */
package common.app.module.core

typealias PhotoDeleter = c.a.m.c.PhotoDeleter
