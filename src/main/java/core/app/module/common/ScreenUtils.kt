/*
 * Short name here for c.a.m.c.ScreenUtils, used unchanged.
 */
package core.app.module.common

typealias ScreenUtils = c.a.m.c.ScreenUtils
