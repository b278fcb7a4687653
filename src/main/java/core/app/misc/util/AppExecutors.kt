/*
 * Gives this package the shared AppExecutors under the same name, unchanged.
 */
package core.app.misc.util

typealias AppExecutors = com.oh.app.common.AppExecutors
