/*
 * Lets this package use c.a.m.c.AppExecutors by its short name.
 */
package common.app.module.core

typealias AppExecutors = c.a.m.c.AppExecutors
