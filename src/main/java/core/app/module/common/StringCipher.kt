/*
 * Gives com.oh.app.common.StringHelper the name StringCipher in this package.
 */
package core.app.module.common

typealias StringCipher = com.oh.app.common.StringHelper
