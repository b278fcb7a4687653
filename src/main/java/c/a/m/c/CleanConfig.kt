/*
 * Exposes the core module's CleanConfig under this package.
 */
package c.a.m.c

typealias CleanConfig = common.app.module.core.CleanConfig
