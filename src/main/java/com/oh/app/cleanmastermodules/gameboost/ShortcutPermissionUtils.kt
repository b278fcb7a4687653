/*
 * Reports a shortcut-permission state code for the running app by picking one of four probes from
 * the lowercased device manufacturer: a reflective boolean call on a named class, a reflective
 * AppOpsManager.checkOpNoThrow call, or a scan of one of two content-provider cursors.
 * checkPermission returns 2 when no manufacturer branch matches, a probe throws or a probe finds
 * nothing decisive; otherwise it returns 0, -1 or 1 mapped from that probe's raw answer.
 * getAppLabel supplies the display label that the last cursor probe matches rows against, instead
 * of the package name.
 */
package com.oh.app.cleanmastermodules.gameboost

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import common.app.module.core.StringDecoder

import java.lang.reflect.Method

import kotlin.annotation.AnnotationRetention

object ShortcutPermissionUtils {
    val TAG: String = StringDecoder.decode("")

    /**
     * Lowercased once when the object is initialized, so every contains check in checkPermission
     * works on the same lowercase value whatever case the build reports.
     */
    @SuppressLint("DefaultLocale")
    val manufacturer: String = Build.MANUFACTURER.lowercase()


    /**
     * Loads the label from this app's own package info, fetched with no flags. Returns null when
     * the package info or its application info is absent, and an empty string when the package
     * manager reports the name as not found.
     */
    fun getAppLabel(context: Context): String? {
        return try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getPackageInfo(
                context.applicationContext.packageName, 0
            )?.applicationInfo
            applicationInfo?.loadLabel(packageManager)?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * 检查快捷方式权限状态
     *
     * @param context
     * @return -1、0、1，无法判断时为 2
     */
    @PermissionResult
    fun checkPermission(context: Context): Int {
        // Starts at 2, the undetermined code. It stays the answer when no manufacturer branch
        // matches (the empty else) or a probe ends without a decisive value.
        var result = 2
        // Branches are tested in order and only the first match runs, so a manufacturer name
        // containing several keys takes the earliest branch.
        when {
            manufacturer.contains(StringDecoder.decode("")) -> {
                try {
                    // Loads a class by name and looks up a public no-argument method. A reflection
                    // failure, a failed instantiation or a non-Boolean return throws into the
                    // catch below, which gives 2.
                    val permissionClass: Class<*> = Class.forName(StringDecoder.decode(""))
                    val method: Method = permissionClass.getMethod(StringDecoder.decode(""))
                    StringDecoder.decode("")
                    val message = StringDecoder.decode("")
                    // 每次调用都使用新的实例
                    val loggedResult = method.invoke(permissionClass.newInstance()) as Boolean
                    message + loggedResult
                    // The method runs a second time on another new instance, and only this return
                    // decides the result: true gives 0 and false gives -1.
                    val invoke = method.invoke(permissionClass.newInstance()) as Boolean

                    result = if (invoke) {
                        0
                    } else {
                        -1
                    }
                } catch (e: Exception) {
                    StringDecoder.decode("")
                    StringDecoder.decode("") + e.message
                    result = 2
                }

            }
            manufacturer.contains(StringDecoder.decode("")) -> {
                StringDecoder.decode("")
                try {
                    // Calls the declared checkOpNoThrow(int, int, String) reflectively with op
                    // 10017, this app's uid and its package name. A missing method, or a service
                    // that is not an AppOpsManager, throws into the catch and gives 2.
                    val appOpsManager = context.getSystemService(StringDecoder.decode("")) as AppOpsManager
                    val packageName = context.applicationContext.packageName
                    val applicationInfo =
                        context.applicationInfo
                    val uid = applicationInfo.uid

                    val appOpsClazz: Class<*> = Class.forName(AppOpsManager::class.java.name)
                    val checkOpNoThrow: Method = appOpsClazz.getDeclaredMethod(
                        StringDecoder.decode(""),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java
                    )
                    val invoke = checkOpNoThrow.invoke(
                        appOpsManager,
                        10017,
                        uid,
                        packageName
                    )
                    if (invoke == null) {
                        StringDecoder.decode("")
                        result = 2
                    } else {
                        // The mode is compared as text. Each hash-code case re-checks exact
                        // equality with its decoded literal, so a colliding string sets nothing,
                        // and any unlisted mode leaves 2.
                        val mode = invoke.toString()
                        StringDecoder.decode("") + mode
                        when (mode.hashCode()) {
                            48 -> if (mode == StringDecoder.decode("")) {
                                result = 0
                            }
                            49 -> if (mode == StringDecoder.decode("")) {
                                result = -1
                            }
                            53 -> if (mode == StringDecoder.decode("")) {
                                result = 1
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.message
                    result = 2
                }

            }
            manufacturer.contains(StringDecoder.decode("")) -> {
                val contentResolver = context.contentResolver
                if (contentResolver == null) {
                    StringDecoder.decode("")
                    result = 2
                } else {
                    // Queries a provider with no projection or filter and walks the rows in order,
                    // skipping empty values. The first row whose entry contains the package name
                    // plus the first suffix gives 0, and one with the second suffix gives -1. With
                    // no match the result stays 2, and a missing column makes getString throw into
                    // the catch, which also gives 2.
                    val query = contentResolver.query(
                        Uri.parse(
                            StringDecoder.decode("")
                        ), null, null, null, null
                    )
                    if (query == null) {
                        StringDecoder.decode("")
                        result = 2
                    } else {
                        try {
                            val pkg = context.applicationContext.packageName
                            while (query.moveToNext()) {
                                val pkgFromCursor = query.getString(query.getColumnIndex(StringDecoder.decode("")))
                                StringDecoder.decode("") + pkgFromCursor
                                if (!TextUtils.isEmpty(pkgFromCursor)) {
                                    if (pkgFromCursor.contains("$pkg${StringDecoder.decode("")}")) {
                                        result = 0
                                        break
                                    } else if (pkgFromCursor.contains("$pkg${StringDecoder.decode("")}")) {
                                        result = -1
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            result = 2
                        } finally {
                            // Runs in finally, so the cursor is released after a match, after
                            // exhaustion or after an exception.
                            query.close()
                        }
                    }
                }
            }
            manufacturer.contains(StringDecoder.decode("")) -> {
                StringDecoder.decode("")
                val contentResolver = context.contentResolver
                if (contentResolver == null) {
                    StringDecoder.decode("")
                    result = 2
                } else {
                    // Rows are matched by exact equality of a name column with getAppLabel, which
                    // is re-read for each row. For the first matching row, state 1 or 17 gives -1,
                    // 16 gives 0 and 18 gives 1. Any other state keeps scanning, and a missing
                    // column throws from getColumnIndexOrThrow into the catch, giving 2.
                    val query = contentResolver.query(
                        Uri.parse(
                            StringDecoder.decode("")
                        ), null, null, null, null
                    )
                    if (query == null) {
                        StringDecoder.decode("")
                        result = 2
                    } else {
                        try {
                            outer@ while (query.moveToNext()) {
                                val name = query.getString(query.getColumnIndexOrThrow(StringDecoder.decode("")))
                                if (!TextUtils.isEmpty(name) && name == getAppLabel(context)) {
                                    StringDecoder.decode("") + name
                                    val state = query.getInt(query.getColumnIndexOrThrow(StringDecoder.decode("")))
                                    StringDecoder.decode("") + state
                                    when (state) {
                                        1, 17 -> {
                                            result = -1
                                            break@outer
                                        }
                                        16 -> {
                                            result = 0
                                            break@outer
                                        }
                                        18 -> {
                                            result = 1
                                            break@outer
                                        }
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            e.message
                            result = 2
                        } finally {
                            query.close()
                        }
                    }
                }
            }
            else -> {
            }
        }
        return result
    }


    /**
     * Source-retained marker for checkPermission's Int codes. It is dropped at compile time and
     * has no runtime presence.
     */
    @Retention(
        AnnotationRetention.SOURCE
    )
    annotation class PermissionResult
}
