/*
 * Handles the result of an update check: when an update is needed, it asks the caller to show the
 * update dialog if the matching APK is already downloaded, or otherwise starts the download.
 */
package com.oh.app.cleanmastermodules.updatealert

import common.app.module.core.UpdateManager

import java.io.File

class UpdateBackgroundCallback(private val onNeedShowUpdateAlertDialog: (url: String, file: File, versionCode: Int, versionName: String) -> Unit) : (needUpdate: Boolean, url: String, file: File?, versionCode: Int, versionName: String) -> Unit {
    override fun invoke(needUpdate: Boolean, url: String, file: File?, versionCode: Int, versionName: String) {
        if (needUpdate) {
            // The file must be non-null whenever needUpdate is true, or the non-null assertion
            // throws; when needUpdate is false nothing happens.
            if (UpdateManager.isLatestApkReady(file!!, versionCode, versionName)) {
                onNeedShowUpdateAlertDialog(url, file, versionCode, versionName)
            } else {
                UpdateManager.downloadApk(url, file, versionCode, versionName)
            }
        }
    }
}
