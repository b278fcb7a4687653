/*
 * Makes the c.a.m.c size formatter usable here, same name.
 */
package com.app.module.common

typealias FileSizeFormatter = c.a.m.c.FileSizeFormatter
