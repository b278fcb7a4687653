/*
 * Lets this package use com.oh.app.common.EventLogger by its short name.
 */
package common.app.module.common

typealias EventLogger = com.oh.app.common.EventLogger
