/*
 * Hands out the shared background executor, read again on every access.
 */
package com.app.module.common

import java.util.concurrent.Executor

object AppExecutors {
    val backgroundExecutor: Executor get() = com.oh.app.common.AppExecutors.executor
}
