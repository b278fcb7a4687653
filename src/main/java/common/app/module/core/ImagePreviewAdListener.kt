/*
 * Another name for ExpressAdListener, usable here without its package.
 */
package common.app.module.core

typealias ImagePreviewAdListener = c.a.m.c.ExpressAdListener
