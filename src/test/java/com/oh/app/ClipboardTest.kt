/*
 * Tests the clipboard history: ClipboardDataManager records copies only after SETTING_KEY is on,
 * lists them newest first and deletes single entries; the content screen shows an entry and
 * deletes it; and the setting switch shows and writes the same key. Each test copies text through
 * the real ClipboardManager service and then calls refreshData, so the manager reads the clip only
 * when asked. Consent is written straight into ClipboardDataManager.prefs before any copy that is
 * meant to be recorded.
 */
package com.oh.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import c.a.m.c.ClipboardDataManager
import c.a.m.c.StringHelper
import com.oh.app.cleanmastermodules.clipboard.ClipboardContentActivity
import com.oh.app.cleanmastermodules.clipboard.ClipboardManagerActivity
import com.oh.app.cleanmastermodules.clipboard.ClipboardSettingActivity
import com.oh.app.cleanmastermodules.clipboard.data.ClipboardItemInfo
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import common.app.module.core.ClipboardSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClipboardTest {

    /**
     * The application's clipboard service; copy puts plain text on it so that refreshData finds a
     * new primary clip.
     */
    private val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    private fun copy(text: String) = clipboard.setPrimaryClip(ClipData.newPlainText("text", text))

    @Test
    fun historyKeepsEachNewCopyOnlyAfterConsentAndDeletesOne() {
        // Counts refreshData callbacks; while consent is off, the callback must not run at all.
        var refreshed = 0
        copy("before consent")
        ClipboardDataManager.refreshData { refreshed++ }
        assertEquals(0, refreshed)
        assertTrue(ClipboardDataManager.getData().items!!.isEmpty())

        // Writing SETTING_KEY directly gives consent, and ClipboardSettings.isEnabled must read
        // that same key.
        ClipboardDataManager.prefs.putBoolean(ClipboardDataManager.SETTING_KEY, true)
        assertTrue(ClipboardSettings.isEnabled())
        copy("first text")
        ClipboardDataManager.refreshData { refreshed++ }
        copy("second text")
        ClipboardDataManager.refreshData { refreshed++ }
        // A refresh with no new copy still calls back, three times in all, yet adds no duplicate:
        // the history holds [second text, first text].
        ClipboardDataManager.refreshData { refreshed++ }
        assertEquals(3, refreshed)
        val items = ClipboardDataManager.getData().items!!
        assertEquals(listOf("second text", "first text"), items.map { it.content })

        // Removing the older entry must leave lastContent at the newest text.
        ClipboardDataManager.remove(items[1])
        assertEquals(listOf("second text"), ClipboardDataManager.getData().items!!.map { it.content })
        assertEquals("second text", ClipboardDataManager.lastContent)
        // Clearing must leave the system clipboard with no clip, or with an empty first text.
        ClipboardDataManager.clearLastContent()
        assertFalse(clipboard.hasPrimaryClip() && clipboard.primaryClip!!.getItemAt(0).text.isNotEmpty())
    }

    @Test
    fun mainOpensTheManagerAndTheContentScreenShowsAndDeletesAText() {
        val main = openMainEntry("Clipboard manager")
        assertEquals(ClipboardManagerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // the manager stops in onCreate at ClipboardItemDecoration's Color.parseColor(""): a row's tap is made here
        ClipboardDataManager.prefs.putBoolean(ClipboardDataManager.SETTING_KEY, true)
        copy("a long copied text")
        ClipboardDataManager.refreshData {}
        // single() fails unless exactly one entry was recorded.
        val info = ClipboardDataManager.getData().items!!.single()
        // The entry travels as a Parcelable extra under the key that StringHelper.decode returns.
        val intent = Intent(RuntimeEnvironment.getApplication(), ClipboardContentActivity::class.java)
            .putExtra(StringHelper.decode(""), info)
        val content = Robolectric.buildActivity(ClipboardContentActivity::class.java, intent).setup().get()
        assertEquals("a long copied text", content.findViewById<TextView>(R.id.content_label).text.toString())
        // The time label must equal formatTime applied to the entry's timestamp.
        assertEquals(ClipboardDataManager.formatTime(info.timestamp), content.findViewById<TextView>(R.id.time_label).text.toString())

        // Delete must drop the entry, clear lastContent, open the done pre-page and finish the
        // screen.
        content.findViewById<Button>(R.id.delete_button).performClick()
        assertTrue(ClipboardDataManager.getData().items!!.isEmpty())
        assertEquals(null, ClipboardDataManager.lastContent)
        assertEquals(DonePagePreActivity::class.java.name, shadowOf(content).nextStartedActivity.component!!.className)
        assertTrue(content.isFinishing)
    }

    @Test
    fun settingSwitchIsTheConsentAndPersists() {
        ClipboardDataManager.prefs.putBoolean(ClipboardDataManager.SETTING_KEY, true)
        val first = Robolectric.buildActivity(ClipboardSettingActivity::class.java).setup()
        val switch = first.get().findViewById<SwitchCompat>(R.id.clipboard_switch)
        assertTrue(switch.isChecked)
        // toggle fires the switch's listener, which must turn the setting off at once, before the
        // screen is left.
        switch.toggle()
        assertFalse(ClipboardDataManager.isOpened)
        // Destroying the first screen and building a second shows that the switch state comes from
        // stored settings rather than from the old view.
        first.pause().stop().destroy()
        val second = Robolectric.buildActivity(ClipboardSettingActivity::class.java).setup().get()
        assertFalse(second.findViewById<SwitchCompat>(R.id.clipboard_switch).isChecked)
    }
}
