/*
 * Lets code in this package name c.a.m.c.FileSizeFormatter without an import.
 */
package core.app.modules.common

typealias FileSizeFormatter = c.a.m.c.FileSizeFormatter
