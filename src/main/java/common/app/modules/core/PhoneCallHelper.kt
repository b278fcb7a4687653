/*
 * Another name for module.core's CallHelper, usable from this package.
 */
package common.app.modules.core

typealias PhoneCallHelper = common.app.module.core.CallHelper
