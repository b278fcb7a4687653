/*
 * Gives core.app.module.common's PreferenceStore a name in this package.
 */
package common.app.modules.core

typealias PreferenceStore = core.app.module.common.PreferenceStore
