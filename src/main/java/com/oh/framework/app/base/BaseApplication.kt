/*
 * Stores the application itself in attachBaseContext, so getContext works anywhere once the app is
 * attached. A call before that throws, because context is still uninitialized.
 */
package com.oh.framework.app.base

import android.app.Application
import android.content.Context

/** The app's Application: keeps the application context for the modules that read it statically. */
open class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        context = this
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context
    }
}
