/*
 * Gives com.oh.app.common.StringHelper the second name StringDecoder in this package.
 */
package common.app.module.common

typealias StringDecoder = com.oh.app.common.StringHelper
