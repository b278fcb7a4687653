/*
 * Makes the c.a.m.c interpolator usable from this package, same name.
 */
package com.app.module.common

typealias CubicBezierInterpolator = c.a.m.c.CubicBezierInterpolator
