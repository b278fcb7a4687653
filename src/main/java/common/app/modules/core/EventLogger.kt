/*
 * Reaches common.app.module.core's EventLogger from this package.
 */
package common.app.modules.core

typealias EventLogger = common.app.module.core.EventLogger
