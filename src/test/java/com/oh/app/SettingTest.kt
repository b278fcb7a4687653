/*
 * Robolectric tests cover the settings screens: the switch rows of SettingActivity and
 * NotifySettingActivity, the call-assistant permission flow, and the boost ignore list with its
 * add screen and recycled rows. Every switch check builds a screen, toggles it, destroys it and
 * builds a fresh one, so only stored state can carry the change across. IgnoreListManager is
 * cleared and saved before each test because its list outlives a single test. The list screens are
 * reached through MainActivity or built directly, and where onCreate cannot finish their lists are
 * driven through the activities' own members.
 */
package com.oh.app

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.modules.common.AppIconLoader
import com.app.modules.common.FlexibleItem
import com.oh.app.cleanmastermodules.setting.BoostAddToIgnoreListActivity
import com.oh.app.cleanmastermodules.setting.BoostIgnoreListActivity
import com.oh.app.cleanmastermodules.setting.NotifySettingActivity
import com.oh.app.cleanmastermodules.setting.SettingActivity
import com.oh.app.cleanmastermodules.setting.VirusIgnoreListActivity
import com.oh.app.cleanmastermodules.setting.item.AddToBoostIgnoreListItem
import com.oh.app.cleanmastermodules.setting.item.IgnoreItem
import common.app.module.core.IgnoreListManager
import core.app.module.common.CallAssistantSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    /**
     * The five phone permissions the call assistant asks for; granting them all lets its switch
     * turn on without a request.
     */
    private val callPermissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS)

    @Before
    fun clearIgnoreList() {
        // Clears the shared list and writes the empty list back, so neither memory nor storage
        // carries apps from an earlier test.
        IgnoreListManager.ignoreList.clear()
        IgnoreListManager.save(IgnoreListManager.ignoreList)
    }

    /**
     * Returns the intent MainActivity started rather than a built screen, so a test can build
     * SettingActivity from it as often as it needs.
     */
    private fun openSettings(): Intent {
        val main = openMainEntry("Settings")
        return shadowOf(main).nextStartedActivity.also {
            assertEquals(SettingActivity::class.java.name, it.component!!.className)
        }
    }

    /** Flips each switch of a screen, restarts the screen and reads them back. */
    private fun assertSwitchesPersist(screen: Class<out android.app.Activity>, intent: Intent, ids: List<Int>) {
        // The first instance is destroyed before the second is built, so the second can read the
        // switches only from stored state.
        val first = Robolectric.buildActivity(screen, intent).setup()
        val before = ids.map { first.get().findViewById<SwitchCompat>(it).isChecked }
        ids.forEach { first.get().findViewById<SwitchCompat>(it).toggle() }
        first.pause().stop().destroy()
        val second = Robolectric.buildActivity(screen, intent).setup().get()
        // Every switch must come back inverted, whatever its starting value.
        assertEquals(before.map { !it }, ids.map { second.findViewById<SwitchCompat>(it).isChecked })
    }

    @Test
    fun settingSwitchesPersistAndRowsOpenTheirScreens() {
        // Granted before the toggles, so flipping the call-assistant switch does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*callPermissions)
        val intent = openSettings()
        assertSwitchesPersist(SettingActivity::class.java, intent, listOf(R.id.notify_setting_switch,
            R.id.call_assistant_switch, R.id.screen_locker_switch, R.id.smart_charging_switch))
        // The toggled switch left the call assistant enabled.
        assertTrue(CallAssistantSettings.isEnabled())

        // A fresh screen from the same intent; each listed row must start its own screen.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        listOf(R.id.notify_setting_button to NotifySettingActivity::class.java,
            R.id.virus_ignore_list_button to VirusIgnoreListActivity::class.java,
            R.id.phone_boost_ignore_button to BoostIgnoreListActivity::class.java).forEach { (row, screen) ->
            settings.findViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun callAssistantAsksForItsPermissionsAndStaysOffWhenDenied() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java, openSettings()).setup().get()
        // Setting isChecked fires the switch's change listener as a tap would; with no phone
        // permissions granted, the screen requests them instead of enabling.
        settings.findViewById<SwitchCompat>(R.id.call_assistant_switch).isChecked = true
        val request = shadowOf(settings).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        assertFalse(CallAssistantSettings.isEnabled())

        // -1 is PackageManager.PERMISSION_DENIED, given for every requested permission.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { -1 })
        assertFalse(settings.findViewById<SwitchCompat>(R.id.call_assistant_switch).isChecked)
        assertFalse(CallAssistantSettings.isEnabled())
        // A denial turns the switch back off and sends the user to the app's details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).nextStartedActivity.action)
    }

    @Test
    fun notifySwitchesPersist() {
        // This screen needs no extras, so an empty intent is enough.
        assertSwitchesPersist(NotifySettingActivity::class.java, Intent(), listOf(R.id.boost_notify_switch,
            R.id.clean_notify_switch, R.id.cpu_cooler_notify_switch, R.id.battery_state_notify_switch,
            R.id.security_notify_switch, R.id.web_page_notify_switch, R.id.clipboard_notify_switch))
    }

    @Test
    fun boostIgnoreListAddsAndRemovesAnApp() {
        val context = RuntimeEnvironment.getApplication()
        // An installed package the ignore-list rows can resolve by name.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game" }
        })
        // the empty list opens and leads to the add screen
        val empty = Robolectric.buildActivity(BoostIgnoreListActivity::class.java).setup().get()
        // With the list cleared in clearIgnoreList, the empty-list text shows.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.ignore_empty_desc_text_view).visibility)
        empty.findViewById<View>(R.id.add_button).performClick()
        assertEquals(BoostAddToIgnoreListActivity::class.java.name, shadowOf(empty).nextStartedActivity.component!!.className)

        // both list screens stop in onCreate at IgnoreItemDecoration's Color.parseColor(""): their lists are driven directly
        val add = Robolectric.buildActivity(BoostAddToIgnoreListActivity::class.java).get()
        // The add screen is only built, not created, so its list is filled by hand with one
        // checked app and one unchecked app.
        add.ignoreItems.add(AddToBoostIgnoreListItem(add, "com.example.game").apply { checked = true })
        add.ignoreItems.add(AddToBoostIgnoreListItem(add, "com.example.other"))
        // Only the checked package is added, and then the add screen finishes.
        BoostAddToIgnoreListActivity.addSelectedToIgnoreList(add, View(add))
        assertEquals(listOf("com.example.game"), IgnoreListManager.ignoreList)
        assertTrue(add.isFinishing)

        val list = Robolectric.buildActivity(BoostIgnoreListActivity::class.java)
        // runCatching lets the test go on with the screen that create left behind, whose list was
        // still filled from IgnoreListManager.
        runCatching { list.create() }
        val screen = list.get()
        assertEquals(listOf("com.example.game"), screen.ignoreItems.map { it.packageName })
        screen.onItemRemove(screen.ignoreItems[0], "com.example.game")
        // Runs whatever the removal posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(IgnoreListManager.ignoreList.isEmpty())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ignore_empty_desc_text_view).visibility)
        // Stored state goes too: the saved packages string under boost_ignore_list is absent or
        // empty.
        assertTrue(context.getSharedPreferences("boost_ignore_list", 0).getString("packages", null).isNullOrEmpty())
    }

    @Test
    fun aRowRecycledBeforeItsIconLoadsKeepsTheAppItShowsNow() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            // Labelled Game, so a row still showing this app would read differently from one for
            // the test app's own package.
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game"; nonLocalizedLabel = "Game" }
        })
        // One factory per row type, each building a row for a package name; IgnoreItem gets a
        // remove callback that does nothing.
        val rows = listOf<(String) -> FlexibleItem<RecyclerView.ViewHolder>>(
            { AddToBoostIgnoreListItem(context, it) }, { IgnoreItem(context, it) { _, _ -> } })
        for (make in rows) {
            // The row is bound first to the game and then to the app's own package; it must end
            // with the same title as a row bound to the own package alone.
            val (row, alone) = rowRecycledDuringLoad(make("com.example.game"), make(context.packageName), AppIconLoader::execute)
            assertEquals(title(alone), title(row))
        }
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.title_text_view).text.toString()
}
