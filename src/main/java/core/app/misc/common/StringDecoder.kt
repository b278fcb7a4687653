/*
 * Names the shared StringHelper StringDecoder here; both names refer to one type.
 */
package core.app.misc.common

typealias StringDecoder = com.oh.app.common.StringHelper
