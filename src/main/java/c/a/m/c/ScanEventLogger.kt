/*
 * Exposes the common module's ScanEventLogger in this package.
 */
package c.a.m.c

typealias ScanEventLogger = com.app.module.common.ScanEventLogger
