/*
 * Gives this package the shared StringHelper under the same name, unchanged.
 */
package core.app.misc.util

typealias StringHelper = com.oh.app.common.StringHelper
