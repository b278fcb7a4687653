/*
 * Drives the call assistant through Robolectric: the permission guide, the black list screens, the
 * block modes, call blocking, the block history and the report shown after a call. Shared helpers
 * start each activity from an intent after checking its target class, lay out RecyclerViews so row
 * titles can be read and rows tapped, and simulate calls by feeding call-state codes to
 * CallAssistantManager. EndCallShadow counts every ended call and ContactsStandIn answers contact
 * queries from a list; both keep that state in companion objects, so tests that depend on it set
 * it first. After each click the main looper is idled so posted work finishes before the asserts
 * run.
 */
package com.oh.app

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.cleanmastermodules.callassistant.blacklist.ContractsImportActivity
import com.oh.app.cleanmastermodules.callassistant.blacklist.InputNumbersActivity
import com.oh.app.cleanmastermodules.callassistant.blocked.BlockHistoryActivity
import com.oh.app.cleanmastermodules.callassistant.data.BlackListData
import com.oh.app.cleanmastermodules.callassistant.guide.GuideActivity
import com.oh.app.cleanmastermodules.callassistant.home.CallAssistantActivity
import com.oh.app.cleanmastermodules.callassistant.report.CallReportActivity
import core.app.module.common.CallAssistantManager
import core.app.module.common.CallAssistantSettings
import common.app.module.core.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTelecomManager

/**
 * Registering EndCallShadow here makes every TelecomManager in these tests use the counting
 * endCall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CallAssistantTest.EndCallShadow::class])
class CallAssistantTest {

    /**
     * The application whose shadow supplies granted permissions, started activities and popup
     * windows to every helper and test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The five permissions the guide is expected to request together; the other tests grant or
     * deny them as one set.
     */
    private val phonePermissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS)

    /** TelecomManager that ends the ringing call and counts it. */
    @Implements(TelecomManager::class)
    class EndCallShadow : ShadowTelecomManager() {
        // @Implementation routes TelecomManager.endCall to this method instead of the framework
        // code.
        @Implementation
        override fun endCall(): Boolean {
            // Returning true reports the call as ended, so the caller carries on as if the system
            // hung up.
            endedCalls++
            return true
        }

        companion object {
            /**
             * Held in a companion object so every shadow instance adds to one count; tests that
             * assert on it set it to 0 first.
             */
            var endedCalls = 0
        }
    }

    /** The phone's contacts, answering the app's queries by column position. */
    class ContactsStandIn : ContentProvider() {
        /**
         * Returning true reports that the provider started.
         */
        override fun onCreate() = true
        /**
         * Builds a cursor from contacts according to the uri path. Rows carry their values by
         * position, so column names matter only through how many there are.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            // Without a projection, two columns are used, which fits the two-value contact rows.
            val cursor = MatrixCursor(projection ?: arrayOf("c0", "c1"))
            // A null path becomes empty, which matches none of the prefixes and so gives an empty
            // cursor.
            val path = uri.path ?: ""
            contacts.forEachIndexed { i, (name, number) ->
                when {
                    // Contact ids count from 1: for [Alice, Bob] the rows are (1, Alice) and (2,
                    // Bob).
                    path.startsWith("/contacts") -> cursor.addRow(arrayOf<Any>(i + 1L, name))
                    // Phone rows give the number exactly as stored, spaces included, for example
                    // "138 0013 8000".
                    path.startsWith("/data/phones") -> cursor.addRow(arrayOf<Any>(number))
                    // A lookup matches only when the stored number, with its spaces removed,
                    // equals the last path segment: "138 0013 8000" answers "13800138000" but not
                    // "138-0013-8000".
                    path.startsWith("/phone_lookup/") && number.replace(" ", "") == uri.lastPathSegment -> cursor.addRow(arrayOf<Any>(name))
                }
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        /**
         * Writes change nothing: insert returns no uri, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Each test sets this before any query; query reads it at call time.
             */
            var contacts = listOf<Pair<String, String>>()
        }
    }

    /**
     * Runs every task queued on the main looper, so work posted by clicks is done before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The main screen's "Call assistant" entry goes to the guide before the assistant is set up
     * and to the home after, as the first guide test checks.
     */
    private fun openFromMain(): Intent {
        val main = openMainEntry("Call assistant")
        return shadowOf(main).nextStartedActivity
    }

    /**
     * The assert fails early when the intent names another screen; setup runs create through
     * resume before idling.
     */
    private fun <T : Activity> start(intent: Intent, cls: Class<T>): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /**
     * A RecyclerView attaches no children until laid out, so it is measured and laid out in a
     * 1000×2000 box first. Only rows that fit are read, and mapNotNull skips rows without
     * title_label.
     */
    private fun titles(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.title_label)?.text?.toString() }
    }

    private fun clickRow(list: RecyclerView, position: Int) {
        // The layout pass makes the holder exist; findViewHolderForAdapterPosition returns null
        // for a row that isn't laid out, and the !! would then throw.
        titles(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun home(): CallAssistantActivity = start(Intent(app, CallAssistantActivity::class.java), CallAssistantActivity::class.java)

    @Test
    fun guideAsksForTheCallPermissionsTurnsTheAssistantOnAndOpensTheHome() {
        val guide = start(openFromMain(), GuideActivity::class.java)
        guide.findViewById<View>(R.id.button).performClick()
        val request = shadowOf(guide).lastRequestedPermission
        assertEquals(phonePermissions.toSet(), request.requestedPermissions.toSet())

        // The grant is recorded on the application before the result is delivered, so any
        // permission check the guide repeats sees every permission granted.
        shadowOf(app).grantPermissions(*phonePermissions)
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(CallAssistantSettings.isEnabled())
        assertTrue(guide.isFinishing)
        assertEquals(CallAssistantActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertEquals(CallAssistantActivity::class.java.name, openFromMain().component!!.className)
    }

    @Test
    fun guideAsksAgainForARefusedPermissionAndSendsToTheSettingsOnlyForOneRefusedForGood() {
        var guide = start(openFromMain(), GuideActivity::class.java)
        guide.findViewById<View>(R.id.button).performClick()
        // refused once: the system may still ask
        phonePermissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        guide = start(openFromMain(), GuideActivity::class.java)
        guide.findViewById<View>(R.id.button).performClick()
        assertEquals(phonePermissions.toSet(), shadowOf(guide).lastRequestedPermission.requestedPermissions.toSet())

        // refused for good: only the app's settings page can grant them
        phonePermissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        guide = start(openFromMain(), GuideActivity::class.java)
        guide.findViewById<View>(R.id.button).performClick()
        // With no new request, the guide has stopped asking; the dialog's ok button must open the
        // app's details page in Settings instead.
        assertNull(shadowOf(guide).lastRequestedPermission)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okButton).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(guide).nextStartedActivity.action)
    }

    @Test
    fun blackListTakesATypedNumberAndAnImportedContactAndRemovesOne() {
        // Registers ContactsStandIn under the contacts authority so the import screen's
        // ContactsContract queries reach it.
        Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY)
        ContactsStandIn.contacts = listOf("Alice" to "138 0013 8000")
        var home = home()
        home.findViewById<View>(R.id.add_button).performClick()
        idle()
        // The add button's popup offers typing numbers as item 1 and importing contacts as item 2;
        // the same popup is used again for the second choice.
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.item_container_1).performClick()
        val input = start(shadowOf(home).nextStartedActivity, InputNumbersActivity::class.java)
        input.findViewById<EditText>(R.id.edit_text).setText("10086")
        input.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(input.isFinishing)

        popup.contentView.findViewById<View>(R.id.item_container_2).performClick()
        val import = start(shadowOf(home).nextStartedActivity, ContractsImportActivity::class.java)
        // The import screen asks for its permission on start; answering with one grant lets it
        // load the contacts.
        val request = shadowOf(import).lastRequestedPermission
        import.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val contacts = import.findViewById<RecyclerView>(R.id.recycler_view)
        // The contacts load asynchronously, so the test waits for the adapter to fill before
        // reading titles.
        idleUntil { contacts.adapter!!.itemCount > 0 }
        assertEquals(listOf("Alice"), titles(contacts))
        clickRow(contacts, 0)
        import.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(import.isFinishing)

        // A new home is started so the list is read from the saved settings rather than from the
        // old screen.
        home = home()
        val blackList = home.findViewById<RecyclerView>(R.id.recycler_view)
        // The typed number comes first and the imported contact second; the contact row shows the
        // name, not the number.
        assertEquals(listOf("10086", "Alice"), titles(blackList))
        // The imported number is stored without spaces: "138 0013 8000" becomes "13800138000".
        assertEquals("13800138000", CallAssistantSettings.getBlackListItems()[1].phoneNumber)
        // Tapping row 0 and then the remove label in row 1 must delete "10086" and leave only
        // Alice's entry.
        clickRow(blackList, 0)
        blackList.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.remove_label).performClick()
        idleUntil { blackList.adapter!!.itemCount == 1 }
        assertEquals(listOf("13800138000"), CallAssistantSettings.getBlackListItems().map { it.phoneNumber })
        assertEquals(listOf("Alice"), titles(blackList))
    }

    @Test
    fun blockModeRowsSaveTheirSwitches() {
        val home = home()
        // The block-mode list is the second page of the view pager; getChildAt(1) needs both pages
        // attached as children.
        val modes = home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).getChildAt(1)
            .findViewById<RecyclerView>(R.id.recycler_view)
        clickRow(modes, 0)
        clickRow(modes, 2)
        // Rows 0 and 2 must switch KEY_TIP off and KEY_NON_CONTACT on while KEY_ALL_NUMBER stays
        // off. The first two defaults are the opposite of the expected values, so an unwritten key
        // fails its assert.
        val prefs = PreferenceStore.get(CallAssistantSettings.PREF_NAME)
        assertEquals(false, prefs.getBoolean(CallAssistantSettings.KEY_TIP, true))
        assertEquals(true, prefs.getBoolean(CallAssistantSettings.KEY_NON_CONTACT, false))
        assertEquals(false, prefs.getBoolean(CallAssistantSettings.KEY_ALL_NUMBER, false))
    }

    /**
     * Sends state 1 to ring, adds state 2 only for an answered call, and ends with state 0
     * carrying an empty number.
     */
    private fun ring(number: String, answered: Boolean = false) {
        CallAssistantManager.onCallStateChanged(1, number)
        if (answered) CallAssistantManager.onCallStateChanged(2, number)
        CallAssistantManager.onCallStateChanged(0, "")
    }

    @Test
    fun blackListedCallIsEndedRecordedAndRemovableFromTheHistory() {
        // With every permission granted and the assistant on, the only thing left to decide a call
        // is the black list.
        shadowOf(app).grantPermissions(*phonePermissions)
        CallAssistantSettings.setEnabled(true)
        CallAssistantSettings.addBlackListItems(listOf(BlackListData.Item("10086", "10086")))
        // The counter is reset because earlier tests may have ended calls.
        EndCallShadow.endedCalls = 0
        // the phone-state broadcast itself stops at the receiver's hidden action (see README)
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "10086"))
        // The broadcast and the idle run before the direct calls; the counts below come only from
        // the ring calls.
        idle()
        // Only the black-listed 10086 call may be ended. The answered 10010 call is let through,
        // leaving one end, one blocked record and one notification.
        ring("10086")
        ring("10010", answered = true)
        assertEquals(1, EndCallShadow.endedCalls)
        assertEquals(listOf("10086"), CallAssistantSettings.getBlockedItems().map { it.phoneNumber })
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)

        val history = start(Intent(app, BlockHistoryActivity::class.java), BlockHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("10086"), titles(list))
        // Row 1 must exist even though titles reads just one title, so not every row carries
        // title_label; after removal the adapter must be empty and the blocked list cleared.
        clickRow(list, 1)
        history.findViewById<View>(R.id.remove_button).performClick()
        idleUntil { list.adapter!!.itemCount == 0 }
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(CallAssistantSettings.getBlockedItems().isEmpty())
    }

    @Test
    fun reportOpensWhenAnOrdinaryCallEnds() {
        CallAssistantSettings.setEnabled(true)
        // With the assistant on, an answered call that is not blocked must start the report screen
        // from the application.
        ring("10010", answered = true)
        val intent = shadowOf(app).nextStartedActivity
        val report = Robolectric.buildActivity(CallReportActivity::class.java, intent).setup().get()
        // Focus is delivered by hand, since the test expects the dialog to be showing once the
        // window has focus.
        report.onWindowFocusChanged(true)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Block incoming calls", dialog.findViewById<TextView>(R.id.block_title)!!.text.toString())
        // The setting view opens a popup whose close item must finish the report and turn the
        // whole assistant off.
        dialog.findViewById<View>(R.id.setting_view)!!.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.close_view).performClick()
        assertTrue(report.isFinishing)
        assertTrue(!CallAssistantSettings.isEnabled())
    }

    @Test
    fun blackListKeepsOneEntryPerNumberAndMatchesLooselyFormattedNumbers() {
        CallAssistantSettings.addBlackListItems(listOf(BlackListData.Item("10086", "a"), BlackListData.Item("13800138000", "b")))
        // Saving a number already on the list keeps the first entry: "10086" keeps the name "a"
        // and "c" is dropped, giving names [a, b].
        CallAssistantSettings.saveBlackList(listOf(BlackListData.Item("10086", "c")))
        assertEquals(listOf("a", "b"), CallAssistantSettings.getBlackListItems().map { it.name })
        // A dashed form must match the stored digits "13800138000".
        assertTrue(CallAssistantSettings.isBlackListed("138-0013-8000"))
        CallAssistantSettings.unblock(listOf("10086"))
        // After "10086" is unblocked, blackList() holds only the other number.
        assertEquals(listOf("13800138000"), CallAssistantSettings.blackList().map { it.phoneNumber })
    }

    @Test
    fun blockModesDecideWhichCallsAreEnded() {
        shadowOf(app).grantPermissions(*phonePermissions)
        Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY)
        ContactsStandIn.contacts = listOf("Bob" to "10000")
        // Modes are written straight to the preferences, and each ring reads the current values.
        val prefs = PreferenceStore.get(CallAssistantSettings.PREF_NAME)
        EndCallShadow.endedCalls = 0

        // All-number mode is on while the assistant is off, so the first ring must not be ended.
        prefs.putBoolean(CallAssistantSettings.KEY_ALL_NUMBER, true)
        ring("10000")
        assertEquals("assistant off: nothing is blocked", 0, EndCallShadow.endedCalls)
        CallAssistantSettings.setEnabled(true)
        ring("10000")
        assertEquals("all numbers", 1, EndCallShadow.endedCalls)
        // The blocked record carries the contact name "Bob", found for 10000 through
        // ContactsStandIn.
        assertEquals("Bob", CallAssistantSettings.getBlockedItems()[0].name)

        prefs.putBoolean(CallAssistantSettings.KEY_ALL_NUMBER, false)
        prefs.putBoolean(CallAssistantSettings.KEY_UNKNOWN_NUMBER, true)
        // With unknown-number mode on and all-number mode off, only the empty number is ended:
        // 10001 rings through and the count goes from 1 to 2.
        ring("10001")
        ring("")
        assertEquals("hidden numbers only", 2, EndCallShadow.endedCalls)

        prefs.putBoolean(CallAssistantSettings.KEY_NON_CONTACT, true)
        // Non-contact mode ends 10001, which no contact has, but lets Bob's 10000 through: the
        // count goes from 2 to 3.
        ring("10000")
        ring("10001")
        assertEquals("numbers of no contact", 3, EndCallShadow.endedCalls)
        // Once READ_CONTACTS is denied, 10001 is no longer ended and the count stays at 3.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS)
        ring("10001")
        assertEquals("contacts unreadable: no contact is assumed", 3, EndCallShadow.endedCalls)
    }
}
