/*
 * Makes com.oh.app.common.EventLogger usable under this package's name, as the same type.
 */
package core.app.misc.util

typealias EventLogger = com.oh.app.common.EventLogger
