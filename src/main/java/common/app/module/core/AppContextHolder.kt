/*
 * Lets this package use c.a.m.c.AppContextHolder by its short name.
 */
package common.app.module.core

typealias AppContextHolder = c.a.m.c.AppContextHolder
