/*
 * Lets this package use com.oh.app.common.EventLogger by its short name.
 */
package common.app.module.core

typealias EventLogger = com.oh.app.common.EventLogger
