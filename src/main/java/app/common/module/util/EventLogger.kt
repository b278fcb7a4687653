/*
 * Lets this package name the com.oh.app.common EventLogger directly.
 */
package app.common.module.util

typealias EventLogger = com.oh.app.common.EventLogger
