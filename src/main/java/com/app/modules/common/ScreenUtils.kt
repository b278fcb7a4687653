/*
 * Makes c.a.m.c.ScreenUtils usable in this package under the same name.
 */
package com.app.modules.common

typealias ScreenUtils = c.a.m.c.ScreenUtils
