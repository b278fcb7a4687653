/*
 * Lets this package use core.app.module.common.FileDeleter by its short name.
 */
package common.app.module.core

typealias FileDeleter = core.app.module.common.FileDeleter
