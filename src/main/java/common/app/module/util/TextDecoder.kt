/*
 * Another name for StringHelper, usable here without its package.
 */
package common.app.module.util

typealias TextDecoder = com.oh.app.common.StringHelper
