/*
 * Gives core.app.module.common's CallAssistantSettings a name in this package.
 */
package common.app.modules.core

typealias CallAssistantSettings = core.app.module.common.CallAssistantSettings
