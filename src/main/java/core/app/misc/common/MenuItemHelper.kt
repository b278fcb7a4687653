/*
 * Gives this package the shared MenuItemHelper under the same name.
 */
package core.app.misc.common

typealias MenuItemHelper = com.oh.app.common.MenuItemHelper
