/*
 * Moves one file, trying a rename first and falling back to copy-then-delete.
 */
package com.app.module.common

import java.io.File

/** Moves a file to another path, copying it when a rename can't (another volume). */
object FileMover {
    fun move(source: File, targetPath: String): Boolean {
        val target = File(targetPath)
        // A rename needs the target folder to exist already.
        target.parentFile?.mkdirs()
        if (source.renameTo(target)) return true
        return try {
            // Overwrites any file at the target, and the result is whether the source could then
            // be deleted.
            source.copyTo(target, true)
            source.delete()
        } catch (e: java.io.IOException) {
            false
        }
    }
}
