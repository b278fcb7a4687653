package c.a.m.c

import core.app.module.common.FileDeleter
import java.io.File

/** Junk files the user chose to remove. */
object JunkCache {
    /** Removes the files at [paths] (Strings). */
    fun into(paths: List<Any>) {
        paths.forEach { FileDeleter.delete(File(it.toString())) }
    }
}
