/*
 * Lets this package use com.app.module.common's JunkCache by its short name.
 */
package common.app.module.core

typealias JunkCache = com.app.module.common.JunkCache
