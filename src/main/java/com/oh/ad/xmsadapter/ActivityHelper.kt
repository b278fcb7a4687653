/*
 * Delays a one-time initialization until the first InitActivity is created, unless a stored
 * preference flag shows it can run right away. The flags initStarted and initialized stop both
 * repeated registration and repeated runs. Once the action has run, the lifecycle callback writes
 * a preference flag and unregisters itself. initAction runs on the main thread when it is
 * deferred.
 */
package com.oh.ad.xmsadapter

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import shared.app.module.common.BuildConfigHolder
import shared.app.module.common.InitActivity
import shared.app.module.common.PrefStore
import shared.app.module.common.StringDecoder

class ActivityHelper {
    companion object {
        @JvmField
        val PREF_FILE_NAME = StringDecoder.decode("")
        @JvmField
        val INIT_KEY = StringDecoder.decode("")
        @JvmStatic
        fun runAction(action: Function0<Unit>) {
            action()
        }
    }

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    var initStarted = false
    @JvmField
    var initialized = false

    // Runs initAction right away if it already ran once before; otherwise waits
    // for the first InitActivity to be created and remembers that in the prefs.
    fun checkToInit(application: Application, initAction: Function0<Unit>) {
        if (initStarted) {
            return
        }
        initStarted = true
        val prefStore = PrefStore(PREF_FILE_NAME)
        // If the flag under INIT_KEY is already true, no callback is registered and the else
        // branch runs initAction at once.
        if (!prefStore.getBoolean(INIT_KEY, false))
            application.registerActivityLifecycleCallbacks(
                object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityPaused(activity: Activity) {
                    }

                    override fun onActivityStarted(activity: Activity) {
                    }

                    override fun onActivityDestroyed(activity: Activity) {
                    }

                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    }

                    override fun onActivityStopped(activity: Activity) {
                    }

                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                        // Other activities are ignored, and the callback stays registered until an
                        // InitActivity appears.
                        if (activity !is InitActivity) {
                            return
                        }
                        val action = {
                            if (!initialized) {
                                initialized = true
                                BuildConfigHolder.log(
                                    StringDecoder.decode(""),
                                    StringDecoder.decode("")
                                )

                                initAction()
                            }
                            try {
                                // These steps run even when initialized was already true, so a
                                // queued duplicate still unregisters. Failures are swallowed and
                                // do not undo the initialization.
                                prefStore.putBoolean(StringDecoder.decode(""), true)
                                application.unregisterActivityLifecycleCallbacks(this)
                            } catch (e: Throwable) {
                            }
                        }
                        // Runs inline on the main thread; on any other thread, the action is
                        // posted to the main looper instead.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            action.invoke()
                        } else
                            mainHandler.post { runAction(action) }
                    }

                    override fun onActivityResumed(activity: Activity) {
                    }
                }
            )
        else {
            // In this path, initAction runs synchronously on the thread that called checkToInit.
            initialized = true
            initAction()
        }
    }
}
