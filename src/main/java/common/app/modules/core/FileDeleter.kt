/*
 * Gives core.app.module.common's FileDeleter a name in this package.
 */
package common.app.modules.core

typealias FileDeleter = core.app.module.common.FileDeleter
