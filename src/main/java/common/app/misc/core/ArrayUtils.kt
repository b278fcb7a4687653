/*
 * Lets this package use core.app.misc.common.ArrayUtils by its short name.
 */
package common.app.misc.core

typealias ArrayUtils = core.app.misc.common.ArrayUtils
