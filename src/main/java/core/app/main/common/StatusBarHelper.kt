/*
 * Gives this package StatusBarHelper from c.a.m.c under the same name.
 */
package core.app.main.common

typealias StatusBarHelper = c.a.m.c.StatusBarHelper
