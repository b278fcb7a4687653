package com.oh.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import c.a.m.c.ClipboardDataManager
import common.app.module.core.ClipboardSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClipboardTest {

    private val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    private fun copy(text: String) = clipboard.setPrimaryClip(ClipData.newPlainText("text", text))

    @Test
    fun historyKeepsEachNewCopyOnlyAfterConsentAndDeletesOne() {
        var refreshed = 0
        copy("before consent")
        ClipboardDataManager.refreshData { refreshed++ }
        assertEquals(0, refreshed)
        assertTrue(ClipboardDataManager.getData().items!!.isEmpty())

        ClipboardDataManager.prefs.putBoolean(ClipboardDataManager.SETTING_KEY, true)
        assertTrue(ClipboardSettings.isEnabled())
        copy("first text")
        ClipboardDataManager.refreshData { refreshed++ }
        copy("second text")
        ClipboardDataManager.refreshData { refreshed++ }
        ClipboardDataManager.refreshData { refreshed++ }
        assertEquals(3, refreshed)
        val items = ClipboardDataManager.getData().items!!
        assertEquals(listOf("second text", "first text"), items.map { it.content })

        ClipboardDataManager.remove(items[1])
        assertEquals(listOf("second text"), ClipboardDataManager.getData().items!!.map { it.content })
        assertEquals("second text", ClipboardDataManager.lastContent)
        ClipboardDataManager.clearLastContent()
        assertFalse(clipboard.hasPrimaryClip() && clipboard.primaryClip!!.getItemAt(0).text.isNotEmpty())
    }
}
