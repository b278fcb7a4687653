/*
 * Makes core.app.module.common.CallAssistantSettings usable under this package's name.
 */
package core.app.modules.common

typealias CallAssistantSettings = core.app.module.common.CallAssistantSettings
