/*
 * Lets this package use core.app.module.common.CallAssistantSettings by its short name.
 */
package common.app.module.core

typealias CallAssistantSettings = core.app.module.common.CallAssistantSettings
