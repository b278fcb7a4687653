/*
 * Makes com.oh.app.common.MenuItemHelper usable under this package's name, as the same type.
 */
package core.app.module.common

typealias MenuItemHelper = com.oh.app.common.MenuItemHelper
