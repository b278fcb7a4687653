/*
 * Another name for PhotoDeleteHelper, usable here without its package.
 */
package common.app.module.core

typealias PhotoViewerLauncher = c.a.m.c.PhotoDeleteHelper
