/*
 * Exposes the common module's CleanEventLogger under this package.
 */
package c.a.m.c

typealias CleanEventLogger = com.app.module.common.CleanEventLogger
