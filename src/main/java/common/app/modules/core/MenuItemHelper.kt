/*
 * Gives com.oh.app.common's MenuItemHelper a name in this package.
 */
package common.app.modules.core

typealias MenuItemHelper = com.oh.app.common.MenuItemHelper
