/*
 * Gives com.app.module.common's RecycleBinItemModel a name in this package.
 */
package common.app.module.core

typealias RecycleBinItemModel = com.app.module.common.RecycleBinItemModel
