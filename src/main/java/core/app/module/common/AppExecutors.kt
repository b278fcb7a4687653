/*
 * Gives this package the shared AppExecutors under the same name, unchanged.
 */
package core.app.module.common

typealias AppExecutors = com.oh.app.common.AppExecutors
