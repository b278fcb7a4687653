/*
 * Another name for PhotoBase, usable here without its package.
 */
package common.app.module.core

typealias MediaItem = c.a.m.c.PhotoBase
