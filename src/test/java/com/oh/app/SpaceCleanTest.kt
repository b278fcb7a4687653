package com.oh.app

import android.os.Environment
import com.app.module.common.FileMover
import com.app.module.common.JunkCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SpaceCleanTest {

    private fun write(path: String, size: Int): File =
        File(Environment.getExternalStorageDirectory(), path).apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(size))
        }

    @Test
    fun recycleBinStoreMovesFilesInAndRestoresThem() {
        val photo = write("DCIM/Camera/a.jpg", 3000)
        JunkCache.removeFiles(arrayListOf(photo.path, "/nowhere/missing.jpg"))

        assertFalse(photo.exists())
        val item = JunkCache.recycleBinItems.single()
        assertEquals(photo.path, item.recoverPath)
        assertEquals(3000L, item.size)
        assertTrue(File(item.hidePath).isFile)

        // recover: the hidden file goes back where it was
        assertTrue(FileMover.move(File(item.hidePath), item.recoverPath))
        assertEquals(3000L, photo.length())
    }
}
