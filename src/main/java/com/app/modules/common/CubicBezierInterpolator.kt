/*
 * Makes the c.a.m.c interpolator usable in this package, same name.
 */
package com.app.modules.common

typealias CubicBezierInterpolator = c.a.m.c.CubicBezierInterpolator
