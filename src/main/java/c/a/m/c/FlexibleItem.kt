/*
 * Exposes the core module's FlexibleItem under this package, keeping its view-holder type.
 */
package c.a.m.c

typealias FlexibleItem<VH> = common.app.module.core.FlexibleItem<VH>
