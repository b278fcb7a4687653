/*
 * Gives this package the core TimeUtils under the same name, unchanged.
 */
package core.app.misc.common

typealias TimeUtils = common.app.module.core.TimeUtils
