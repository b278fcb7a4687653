/*
 * A shorter name here for com.oh.app.common MenuItemHelper.
 */
package c.a.m.c

typealias MenuItemHelper = com.oh.app.common.MenuItemHelper
