/*
 * Lets this package use c.a.m.c.DisplayMetricsCache by its short name.
 */
package common.app.module.core

typealias DisplayMetricsCache = c.a.m.c.DisplayMetricsCache
