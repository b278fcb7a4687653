package core.app.module.common

import java.util.concurrent.Executor

object AppExecutors {
    val executor: Executor get() = com.oh.app.common.AppExecutors.executor
}
