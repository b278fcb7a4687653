/*
 * Exposes the core module's JunkCleaner here by its simple name.
 */
package c.a.m.c

typealias JunkCleaner = common.app.module.core.JunkCleaner
