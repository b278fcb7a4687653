/*
 * Another name for core.app.misc.util's BitmapUtils in this package.
 */
package common.app.module.util

typealias BitmapUtils = core.app.misc.util.BitmapUtils
