/*
 * Lets this package use core.app.module.common.CollectionsUtils by its short name.
 */
package common.app.module.core

typealias CollectionsUtils = core.app.module.common.CollectionsUtils
