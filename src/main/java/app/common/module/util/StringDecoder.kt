/*
 * Lets this package call com.oh.app.common StringHelper as StringDecoder.
 */
package app.common.module.util

typealias StringDecoder = com.oh.app.common.StringHelper
