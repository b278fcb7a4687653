/*
 * Lets this package use com.oh.app.common.StringHelper by its short name.
 */
package common.app.misc.core

typealias StringHelper = com.oh.app.common.StringHelper
