/*
 * Another name for ScreenUtils, usable here without its package.
 */
package common.app.module.core

typealias ScreenUtils = c.a.m.c.ScreenUtils
