/*
 * Another name for DuplicatePhotoCache, usable here without its package.
 */
package common.app.modules.core

typealias DuplicatePhotoCache = c.a.m.c.DuplicatePhotoCache
