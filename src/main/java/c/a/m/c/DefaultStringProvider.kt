/*
 * One shared instance that reads the default_channel string resource on every call.
 */
package c.a.m.c

import com.oh.app.R
import com.oh.framework.app.base.BaseApplication

/** The channel this build was made for, used when no attribution channel is known. */
class DefaultStringProvider private constructor() {

    fun get(): String = BaseApplication.getContext().getString(R.string.default_channel)

    companion object {
        val instance = DefaultStringProvider()
    }
}
