/*
 * A content provider that stores nothing: each callback returns null or 0 at once, and onCreate
 * always reports success.
 */
package com.oh.app.cleanmastermodules.notificationorganizer.blocked

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class VitalNotificationRemovedProvider : ContentProvider() {
    /**
     * Returning true marks startup as successful; nothing is opened or built here, so the provider
     * holds no state.
     */
    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ) = 0

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ) = 0

    override fun getType(uri: Uri): String? = null
}
