/*
 * Lets this package use c.a.m.c.CubicBezierInterpolator by its short name.
 */
package common.app.misc.core

typealias CubicBezierInterpolator = c.a.m.c.CubicBezierInterpolator
