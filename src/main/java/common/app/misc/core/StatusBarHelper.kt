/*
 * Lets this package use c.a.m.c.StatusBarHelper by its short name.
 */
package common.app.misc.core

typealias StatusBarHelper = c.a.m.c.StatusBarHelper
