/*
 * Gives this package the type m30 from c.a.m.c under the same name.
 */
package core.app.main.common

typealias m30 = c.a.m.c.m30
