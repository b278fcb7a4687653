/*
 * Makes core.app.module.common.PreferenceStore usable under this package's name.
 */
package core.app.modules.common

typealias PreferenceStore = core.app.module.common.PreferenceStore
