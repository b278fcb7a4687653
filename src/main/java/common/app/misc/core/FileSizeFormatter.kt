/*
 * Lets this package use c.a.m.c.FileSizeFormatter by its short name.
 */
package common.app.misc.core

typealias FileSizeFormatter = c.a.m.c.FileSizeFormatter
