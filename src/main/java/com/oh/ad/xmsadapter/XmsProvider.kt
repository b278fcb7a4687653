/*
 * Exposes a content provider whose only working entry point is call, which for one method name
 * reads a target string and a flat string array from the extras, turns the array into a JSON
 * object and passes both to AdSdkState.record. The Bundle that call returns is never filled, so
 * callers always get an empty one. The query, insert, update, delete and getType overrides do
 * nothing and return null or zero. The method and key names that call checks come from the
 * companion constants.
 */
package com.oh.ad.xmsadapter

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.app.module.common.AdSdkState
import com.app.module.common.StringHelper
import org.json.JSONObject

class XmsProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Every exit returns the same empty Bundle, and an unmatched method name, missing extras, or a
     * missing target or array returns without recording anything.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val result = Bundle()
        if (TextUtils.isEmpty(method)) {
            return result
        }
        if (METHOD_PUT_EXTRAS == method) {
            if (extras == null) {
                return result
            }
            val config = extras.getString(KEY_TARGET, null)
            val pairs = extras.getStringArray(KEY_PAIRS)
            if (config != null && pairs != null) {
                val pairsCopy = pairs.copyOf()
                // Any exception thrown while building the JSON or recording it is caught and
                // discarded, so the caller still receives the empty Bundle.
                try {
                    val json = JSONObject()
                    // The array holds keys and values one after another
                    for (index in 0 until pairsCopy.size / 2) {
                        json.put(pairsCopy[index * 2], pairsCopy[index * 2 + 1])
                    }
                    AdSdkState.record(config, json)
                } catch (e: Throwable) {
                }

            }
        }
        return result
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    /**
     * These values are decoded once, when the companion object is initialised, and call reads the
     * method name and both extras keys from them.
     */
    companion object {
        @JvmField
        val DEFAULT_TEXT = StringHelper.decode("")

        @JvmField
        val METHOD_PUT_EXTRAS = StringHelper.decode("")

        @JvmField
        val KEY_TARGET = StringHelper.decode("")
        @JvmField
        val KEY_PAIRS = StringHelper.decode("")

        /**
         * The caller's package name is placed between two decoded pieces, so the resulting URI
         * differs for each package name.
         */
        fun getAuthorityUri(ctx: Context): Uri {
            return Uri.parse(StringHelper.decode("") + ctx.packageName + StringHelper.decode(""))
        }
    }
}
