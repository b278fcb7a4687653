/*
 * Reaches module.core's NotificationAccessChecker from this utils package.
 */
package common.app.modules.utils

typealias NotificationAccessChecker = common.app.module.core.NotificationAccessChecker
