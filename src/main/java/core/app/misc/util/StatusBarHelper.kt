/*
 * Gives this package StatusBarHelper from c.a.m.c under the same name.
 */
package core.app.misc.util

typealias StatusBarHelper = c.a.m.c.StatusBarHelper
