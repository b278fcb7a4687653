/*
 * Gives this package the core BlockedNotification type under the same name.
 */
package core.app.module.common

typealias BlockedNotification = common.app.module.core.BlockedNotification
