/*
 * Another name for FileSizeFormatter, usable here without its package.
 */
package common.app.modules.core

typealias FileSizeFormatter = c.a.m.c.FileSizeFormatter
