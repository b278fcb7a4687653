/*
 * Gson maps the JSON keys VersionName, VersionCode and ApkDownloadUrl onto these properties.
 */
package com.oh.app.cleanmastermodules.updatealert

import com.google.gson.annotations.SerializedName

data class UpdateInfo(@SerializedName("VersionName") val versionName: String,
                      @SerializedName("VersionCode") val versionCode: Int,
                      @SerializedName("ApkDownloadUrl") val apkDownloadUrl: String)
