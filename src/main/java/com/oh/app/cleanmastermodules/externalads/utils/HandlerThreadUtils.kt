/*
 * Wraps in LazyValue a Handler whose looper comes from a HandlerThread started in the same block.
 */
package com.oh.app.cleanmastermodules.externalads.utils

import android.os.Handler
import android.os.HandlerThread

import com.oh.app.common.LazyValue
import com.oh.app.common.StringHelper

object HandlerThreadUtils {

    val handlerInstance = LazyValue {
Handler(HandlerThread(StringHelper.decode("")).apply { start() }.looper)
    }
}
