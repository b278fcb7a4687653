/*
 * Turns app files into content URIs that other apps can open, under this provider's authority,
 * which is the package name plus .fileprovider. All four helpers give the same URI. getUriForFile
 * throws IllegalArgumentException for a file outside the paths set up for the provider.
 */
package com.oh.device.support

import android.net.Uri
import androidx.core.content.FileProvider
import com.oh.framework.app.base.BaseApplication
import java.io.File

/** The app's FileProvider (authority <package>.fileprovider): content URIs for files handed to other apps. */
class AppFileProvider : FileProvider() {
    companion object {
        @JvmStatic
        fun getUri(file: File): Uri {
            val context = BaseApplication.getContext()
            return getUriForFile(context, context.packageName + ".fileprovider", file)
        }

        @JvmStatic
        fun getUriForFile(file: File): Uri = getUri(file)

        @JvmStatic
        fun uriFromFile(file: File): Uri = getUri(file)

        @JvmStatic
        fun getFileUri(file: File): Uri = getUri(file)
    }
}
