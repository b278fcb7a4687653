/*
 * Gives com.oh.app.common.StringHelper its own name in this package.
 */
package core.app.modules.common

typealias StringHelper = com.oh.app.common.StringHelper
