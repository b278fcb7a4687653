/*
 * Lets this package use com.oh.app.common.MenuItemHelper by its short name.
 */
package common.app.misc.core

typealias MenuItemHelper = com.oh.app.common.MenuItemHelper
