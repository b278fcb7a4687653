/*
 * Gives com.oh.app.common.StringHelper the name StringDecoder in this package.
 */
package core.app.modules.common

typealias StringDecoder = com.oh.app.common.StringHelper
