/*
 * A second name for StringHelper; both names denote one type.
 */
package common.app.modules.core

typealias StringDecoder = com.oh.app.common.StringHelper
