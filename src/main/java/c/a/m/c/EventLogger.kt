/*
 * Lets this package refer to com.oh.app.common EventLogger by its simple name.
 */
package c.a.m.c

typealias EventLogger = com.oh.app.common.EventLogger
