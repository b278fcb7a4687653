/*
 * Gives c.a.m.c.ScreenUtils the name DimenUtils in this package.
 */
package common.app.module.core

typealias DimenUtils = c.a.m.c.ScreenUtils
