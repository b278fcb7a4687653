/*
 * Gives this package the shared EventLogger under the same name, unchanged.
 */
package core.app.main.common

typealias EventLogger = com.oh.app.common.EventLogger
