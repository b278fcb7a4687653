/*
 * Works on a plain file too, deleting just that file.
 */
package core.app.module.common

import java.io.File

object FileDeleter {
    /** Deletes [file], a folder with all it holds. */
    fun delete(file: File) {
        file.deleteRecursively()
    }
}
