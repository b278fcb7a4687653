/*
 * Another name for StatusBarHelper, usable here without its package.
 */
package common.app.modules.core

typealias StatusBarHelper = c.a.m.c.StatusBarHelper
