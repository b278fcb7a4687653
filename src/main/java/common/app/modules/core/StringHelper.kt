/*
 * Gives com.oh.app.common's StringHelper a name in this package.
 */
package common.app.modules.core

typealias StringHelper = com.oh.app.common.StringHelper
