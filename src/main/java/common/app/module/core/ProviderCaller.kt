/*
 * Runs ContentResolver.call through the application context; any exception, such as one for an
 * unknown authority, is printed and becomes null, so a null result can mean a failure.
 */
package common.app.module.core

import android.net.Uri
import android.os.Bundle
import com.oh.framework.app.base.BaseApplication

/** Calls a method of a content provider; a provider that can't be reached answers null. */
object ProviderCaller {
    fun call(uri: Uri, method: String, arg: String?, extras: Bundle?): Bundle? = try {
        BaseApplication.getContext().contentResolver.call(uri, method, arg, extras)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
