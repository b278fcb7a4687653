package com.oh.device.support

import android.net.Uri
import androidx.core.content.FileProvider
import com.oh.framework.app.base.BaseApplication
import java.io.File

/** Shares the app's files on external storage with other apps. */
class AppFileProvider : FileProvider() {
    companion object {
        fun uriFromFile(file: File): Uri =
            getUriForFile(BaseApplication.getContext(), BaseApplication.getContext().packageName + ".fileprovider", file)

        fun getUri(file: File) = uriFromFile(file)

        fun getUriForFile(file: File) = uriFromFile(file)

        fun getFileUri(file: File) = uriFromFile(file)
    }
}
