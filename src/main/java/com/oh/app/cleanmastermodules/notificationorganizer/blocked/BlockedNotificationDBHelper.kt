/*
 * A singleton SQLite helper that owns one table of blocked notifications. The table and column
 * names are decoded through StringHelper when the object is first used. onCreate joins those names
 * into a single create statement, and insert, query, update and delete all act on that table
 * through writableDatabase. delete first reads the icon paths of the matching rows and removes
 * those files from disk, so icon files do not outlive their rows. BlockedNotificationProvider is
 * the caller shown here.
 */
package com.oh.app.cleanmastermodules.notificationorganizer.blocked

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.oh.framework.app.base.BaseApplication
import core.app.module.common.BaseDatabaseHelper
import core.app.module.common.StringHelper
import java.io.File
import kotlin.annotation.AnnotationRetention

/**
 * As an object, one helper and its connection are shared by the whole process; the constructor
 * reads BaseApplication.getContext() on first access, so the application context must already
 * exist then; schema version is 1.
 */
object BlockedNotificationDBHelper : BaseDatabaseHelper(BaseApplication.getContext(), StringHelper.decode(""), null, 1) {
    @JvmField
    val COLUMN_CHANNEL_ID: String = StringHelper.decode("")
    @JvmField
    val COLUMN_ICON_PATH: String = StringHelper.decode("")
    @JvmField
    val COLUMN_PACKAGE_NAME: String = StringHelper.decode("")
    @JvmField
    val COLUMN_POST_TIME: String = StringHelper.decode("")
    @JvmField
    val COLUMN_READ_STATUS: String = StringHelper.decode("")
    @JvmField
    val COLUMN_REMIND_STATUS: String = StringHelper.decode("")
    @JvmField
    val COLUMN_TEXT: String = StringHelper.decode("")
    @JvmField
    val COLUMN_TITLE: String = StringHelper.decode("")
    @JvmField
    val TABLE_NAME: String = StringHelper.decode("")

    // operation
    fun delete(whereClause: String?, whereArgs: Array<String>?): Int {
        val list = mutableListOf<String>()
        var cursor: Cursor? = null
        try {
            // If this query throws, cursor stays null and no icon files are removed, but the row
            // delete below still runs.
            cursor = query(arrayOf(COLUMN_ICON_PATH), whereClause, whereArgs, null, null, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cursor?.use {
            while (it.moveToNext()) {
                // A null path read here is skipped below, because TextUtils.isEmpty treats null
                // and "" alike.
                list.add(it.getString(it.getColumnIndex(COLUMN_ICON_PATH)))
            }
        }
        // remove the icon files of the rows about to be deleted
        list.forEach { path ->
            if (!TextUtils.isEmpty(path)) {
                File(path).let {
                    if (it.exists()) {
                        // The result of File.delete is ignored, so a file that cannot be removed
                        // stays on disk while its row is deleted.
                        it.delete()
                    }
                }
            }

        }
        // Returns the number of rows removed; a null whereClause deletes every row, after every
        // stored icon has been removed above.
        return writableDatabase.delete(TABLE_NAME, whereClause, whereArgs)
    }

    fun insert(values: ContentValues): Long {
        // Android's insert returns -1 on failure, and the provider checks for this as id < 0.
        return writableDatabase.insert(TABLE_NAME, null, values)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The pieces are appended in the same order as the column constants, so the statement's
        // column list follows that order.
        StringBuilder().apply {
            append(StringHelper.decode(""))
            append(TABLE_NAME).append("")
            append(COLUMN_PACKAGE_NAME).append("")
            append(COLUMN_TITLE).append("")
            append(COLUMN_TEXT).append("")
            append(COLUMN_POST_TIME).append("")
            append(COLUMN_REMIND_STATUS).append("")
            append(COLUMN_CHANNEL_ID).append("")
            append(COLUMN_READ_STATUS).append("")
            append(COLUMN_ICON_PATH).append(StringHelper.decode(""))
        }.toString().let {
            db.execSQL(it)
        }
    }

    /**
     * Reads also go through writableDatabase, so the first query may open and create the database.
     */
    fun query(
            columns: Array<String>?, selection: String?, selectionArgs: Array<String>?,
            groupBy: String?, having: String?, orderBy: String?, limit: String?
    ): Cursor = writableDatabase.query(
            TABLE_NAME, columns,
            selection, selectionArgs, groupBy, having, orderBy, limit
    )

    /**
     * Returns the count of rows changed.
     */
    fun update(contentValues: ContentValues, updateWhere: String?, whereArgs: Array<String>?): Int {
        return writableDatabase.update(TABLE_NAME, contentValues, updateWhere, whereArgs)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    /**
     * Source retention means these annotations are dropped at compile time and have no runtime
     * effect.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class NotificationRemindStatus

    @Retention(AnnotationRetention.SOURCE)
    annotation class NotificationReadStatus

}
