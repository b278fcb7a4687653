/*
 * Makes c.a.m.c.m30 usable from this package under the same name.
 */
package com.app.module.common

typealias m30 = c.a.m.c.m30
