/*
 * Lets this package use c.a.m.c.FileSizeFormatter by its short name.
 */
package common.app.module.core

typealias FileSizeFormatter = c.a.m.c.FileSizeFormatter
