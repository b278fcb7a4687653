/*
 * Gives this package the core TipPreferences type under the same name.
 */
package common.app.modules.utils

typealias TipPreferences = common.app.module.core.TipPreferences
