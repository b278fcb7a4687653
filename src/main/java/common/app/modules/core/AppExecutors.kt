/*
 * Gives com.oh.app.common's AppExecutors a name in this package.
 */
package common.app.modules.core

typealias AppExecutors = com.oh.app.common.AppExecutors
