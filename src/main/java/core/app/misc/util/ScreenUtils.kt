/*
 * Gives this package ScreenUtils from c.a.m.c under the same name.
 */
package core.app.misc.util

typealias ScreenUtils = c.a.m.c.ScreenUtils
