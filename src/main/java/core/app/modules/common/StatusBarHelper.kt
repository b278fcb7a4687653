/*
 * Lets code in this package name c.a.m.c.StatusBarHelper without an import.
 */
package core.app.modules.common

typealias StatusBarHelper = c.a.m.c.StatusBarHelper
