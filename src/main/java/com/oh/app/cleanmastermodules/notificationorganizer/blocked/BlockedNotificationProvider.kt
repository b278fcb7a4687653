/*
 * A ContentProvider that exposes the blocked-notification table through
 * BlockedNotificationDBHelper. onCreate registers two paths under the authority packageName plus
 * AUTHORITY_SUFFIX, with codes 3 and 4. Insert, update and delete act only on code 3, while query
 * serves both codes. After each successful write, a notifyChange on getContentUri is handed to
 * AppHandler.postDelay so observers can reload. The companion builds URIs by joining decoded
 * fragments around the package name.
 */
package com.oh.app.cleanmastermodules.notificationorganizer.blocked

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import com.oh.framework.app.base.BaseApplication
import core.app.module.common.AppHandler
import core.app.module.common.StringHelper
import java.util.Arrays

class BlockedNotificationProvider : ContentProvider() {

    /**
     * Each builder places context.packageName between a decoded prefix and a decoded suffix, so
     * the URIs follow whichever package the app runs as.
     */
    companion object UriHelper {
        @JvmField
        val CONTENT_PATH_PREFIX: String = StringHelper.decode("")
        @JvmField
        val AUTHORITY_SUFFIX: String = StringHelper.decode("")

        init {
            StringHelper.decode("")
            StringHelper.decode("")
            StringHelper.decode("")
        }

        @JvmField
        val PATH_NOTIFICATIONS: String = StringHelper.decode("")
        @JvmField
        val PATH_NOTIFICATION_ITEM: String = StringHelper.decode("")

        fun getBlockedContentUri(context: Context): Uri =
            Uri.parse(StringHelper.decode("") + context.packageName + StringHelper.decode(""))

        fun getContentUri(context: Context): Uri =
            Uri.parse(StringHelper.decode("") + context.packageName + StringHelper.decode(""))

        fun getNotificationUri(context: Context): Uri =
            Uri.parse(StringHelper.decode("") + context.packageName + StringHelper.decode(""))

        fun getVitalUri(context: Context): Uri =
            Uri.parse(StringHelper.decode("") + context.packageName + StringHelper.decode(""))

        fun getProviderUri(context: Context): Uri =
            Uri.parse(StringHelper.decode("") + context.packageName + StringHelper.decode(""))

        /**
         * Alias of getContentUri, the same URI that every successful write notifies on.
         */
        fun uriFor(context: Context): Uri = getContentUri(context)

    }
    
    /**
     * Set in onCreate; the framework runs onCreate before the other provider callbacks, which all
     * read this matcher.
     */
    lateinit var uriMatcher: UriMatcher

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        "${StringHelper.decode("")}$uri${StringHelper.decode("")}$selection${StringHelper.decode("")}" +
                "${selectionArgs?.let { Arrays.toString(selectionArgs) }}".toString()
        // Yields -1 for any URI other than code 3, 0 if the helper throws, and otherwise the
        // deleted row count; for example, a code 4 URI returns -1.
        var ret = -1
        if (uriMatcher.match(uri) == 3) {
            ret = 0
            try {
                StringHelper.decode("")
                ret = BlockedNotificationDBHelper.delete(selection, selectionArgs)
                StringHelper.decode("")
                    .let { it + ret }
                if (ret > 0) {
                    // The notify is sent only when at least one row was removed, and it is posted
                    // through AppHandler rather than sent inline.
                    AppHandler.postDelay {
                        // Observers are told about getContentUri, not the incoming uri, so they
                        // must register on that URI.
                        BaseApplication.getContext().contentResolver.notifyChange(getContentUri(BaseApplication.getContext()), null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                StringHelper.decode("")
                    .let { it + e }
            }
        }
        return ret
    }

    override fun getType(uri: Uri): String? {
        return null
    }


    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Every branch below reassigns this: null values, a non-matching URI or a failure give
        // null, and success gives the uri with the new id.
        var resultUri: Uri? = uri
        if (values != null) {
            if (uriMatcher.match(uri) == 3) {
                try {
                    val id = BlockedNotificationDBHelper.insert(values)
                    StringHelper.decode("").let {
                        it + id
                    }
                    // A negative id means the insert failed; throwing sends it to the catch, so
                    // the caller gets null instead of a URI.
                    if (id < 0) {
                        throw SQLiteException(
                            StringHelper.decode("") +
                                    "$values" + StringHelper.decode("") + uri
                        )
                    } else {
                        AppHandler.postDelay {
                            BaseApplication.getContext().contentResolver.notifyChange(getContentUri(BaseApplication.getContext()), null)
                        }
                        // For example, new row id 7 yields the request uri with /7 appended.
                        resultUri = ContentUris.withAppendedId(uri, id)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    StringHelper.decode("")
                        .let { it + e }
                    resultUri = null
                }

            } else {
                resultUri = null
            }


        } else {
            resultUri = null
        }
        return resultUri
    }

    override fun onCreate(): Boolean {
        // Only 3 and 4 are tested by the other methods; any other URI matches as NO_MATCH (-1).
        uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(
                BaseApplication.getContext().packageName + AUTHORITY_SUFFIX,
                PATH_NOTIFICATIONS, 3
            )
            addURI(
                BaseApplication.getContext().packageName + AUTHORITY_SUFFIX,
                PATH_NOTIFICATION_ITEM, 4
            )
        }
        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {
        var cursor: Cursor? = null
        // An unmatched URI leaves the cursor null. SQLiteDatabase leaves out empty groupBy, having
        // and limit clauses, so code 4 differs only by its decoded groupBy. Exceptions here are
        // not caught, unlike in the write methods.
        when (uriMatcher.match(uri)) {
            3 -> cursor = BlockedNotificationDBHelper.query(
                projection,
                selection,
                selectionArgs,
                "",
                "",
                sortOrder,
                ""
            )
            4 -> cursor = BlockedNotificationDBHelper.query(
                projection, selection,
                selectionArgs, StringHelper.decode(""), "", sortOrder, ""
            )
        }

        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // Stays 0 when values is null, the URI is not code 3, or the helper throws.
        var ret = 0
        if (values != null) {
            if (uriMatcher.match(uri) == 3) {
                try {
                    ret = BlockedNotificationDBHelper.update(values, selection, selectionArgs)
                    if (ret > 0) {
                        AppHandler.postDelay {
                            BaseApplication.getContext().contentResolver.notifyChange(getContentUri(BaseApplication.getContext()), null)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return ret
    }
}
