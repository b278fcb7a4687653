/*
 * Gives com.oh.app.common's MenuItemHelper a name in this package.
 */
package common.app.module.core

typealias MenuItemHelper = com.oh.app.common.MenuItemHelper
