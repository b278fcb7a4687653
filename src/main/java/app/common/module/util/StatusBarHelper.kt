/*
 * Lets this package use the c.a.m.c StatusBarHelper by the same name.
 */
package app.common.module.util

typealias StatusBarHelper = c.a.m.c.StatusBarHelper
