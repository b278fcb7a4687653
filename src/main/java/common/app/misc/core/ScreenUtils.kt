/*
 * Lets this package use c.a.m.c.ScreenUtils by its short name.
 */
package common.app.misc.core

typealias ScreenUtils = c.a.m.c.ScreenUtils
