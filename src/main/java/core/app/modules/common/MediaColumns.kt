/*
 * Names the MediaStore id, date-added and file-path columns and bundles them, in that order, as a
 * query projection.
 */
package core.app.modules.common

import android.provider.MediaStore

/** The MediaStore columns the photo manager reads. */
object MediaColumns {
    const val idColumn = MediaStore.MediaColumns._ID
    const val dateAddedColumn = MediaStore.MediaColumns.DATE_ADDED
    const val dataColumn = MediaStore.MediaColumns.DATA
    val projection = arrayOf(idColumn, dateAddedColumn, dataColumn)
}
