/*
 * Drives the notification organizer end to end: the guide that asks for posting permission and
 * listener access, the settings screen that blocks an app, the listener service that takes a
 * blocked app's notification and stores it, the blocked list that shows, opens and cleans the
 * stored rows, and the manifest entries and status-bar summary. The blocked store is never queried
 * for real. StoreRows is registered on the shadow resolver, so every query of the store's URI
 * returns the rows a test sets, and changing those rows stands for a delete. Listener access is
 * granted by writing the service's component into the secure setting, before any screen or the
 * service checks it. Notifications reach the service through post, which makes them active first,
 * so taking one shows as it leaving activeNotifications.
 */
package com.oh.app

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import com.oh.app.cleanmastermodules.notificationorganizer.NotificationListeningProvider
import com.oh.app.cleanmastermodules.notificationorganizer.NotificationOrganizerBarProvider
import com.oh.app.cleanmastermodules.notificationorganizer.NotificationOrganizerReceiver
import com.oh.app.cleanmastermodules.notificationorganizer.NotificationOrganizerService
import com.oh.app.cleanmastermodules.notificationorganizer.activity.OrganizerBlockedActivity
import com.oh.app.cleanmastermodules.notificationorganizer.activity.OrganizerGuideActivity
import com.oh.app.cleanmastermodules.notificationorganizer.activity.OrganizerSettingActivity
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.BlockedNotificationProvider
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.VitalNotificationPostedProvider
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.VitalNotificationRemovedProvider
import common.app.module.core.TipPreferences
import common.app.modules.utils.OrganizerBarController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationOrganizerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Package of the app that most tests block and post from; installChat gives it the label Chat,
     * which is how its settings row is found.
     */
    private val chat = "com.example.chat"

    /**
     * The blocked store's answer, as its provider would give it, by column position (id, package, title, text): the
     * provider can't be reached, its URI is a hidden string.
     */
    class StoreRows(var rows: List<Array<Any?>>) : BaseCursor() {
        /**
         * Starts before the first row, so the first moveToNext lands on row 0.
         */
        private var position = -1
        /**
         * Each query rewinds the cursor, so the same object can answer every reload of the list;
         * without this, a second query would find moveToNext already false and see no rows.
         */
        override fun setQuery(uri: Uri?, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) {
            position = -1
        }
        /**
         * With two rows, this returns true at positions 0 and 1 and false at 2, which ends the
         * caller's loop.
         */
        override fun moveToNext() = ++position < rows.size
        /**
         * The value must be a Long or the cast throws; column 0 holds the row id, such as 42L.
         */
        override fun getLong(column: Int) = rows[position][column] as Long
        /**
         * A null passes the nullable cast, which the rows with no text (column 3) in
         * listDropsARowDeletedElsewhere rely on.
         */
        override fun getString(column: Int) = rows[position][column] as String?
        override fun close() {}
    }

    /**
     * Registers a new StoreRows for the blocked store's URI and returns it, so a test can later
     * replace its rows and the next query sees them.
     */
    private fun storeAnswers(vararg rows: Array<Any?>) =
        StoreRows(rows.toList()).also { shadowOf(app.contentResolver).setCursor(BlockedNotificationProvider.getContentUri(app), it) }

    /**
     * Enables NotificationOrganizerService as a notification listener by storing its flattened
     * component name in the secure setting that lists enabled listeners.
     */
    private fun grantAccess() {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationOrganizerService::class.java).flattenToString())
    }

    /**
     * Installs the chat package with the non-localized label Chat, the text the settings screen
     * shows for it.
     */
    private fun installChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = chat
        applicationInfo = ApplicationInfo().apply { packageName = chat; nonLocalizedLabel = "Chat" }
    })

    /**
     * A RecyclerView only creates row views once it is measured and laid out, so this lays it out
     * at 1080 by 1920 first; only the rows that fit on that screen are returned.
     */
    private fun rows(recycler: RecyclerView): List<View> {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * Creates the listener service and calls onListenerConnected, as the system does after
     * binding, before any notification is posted to it.
     */
    private fun connectedService() = Robolectric.buildService(NotificationOrganizerService::class.java).create().get()
        .also { it.onListenerConnected() }

    /** Posts a notification of [pkg] to [service] as the system would; it opens [pkg]'s main screen. */
    private fun post(service: NotificationOrganizerService, pkg: String, title: String, flags: Int = 0): StatusBarNotification {
        // The content intent targets pkg's Main class, which the blocked list starts when the
        // stored row is clicked.
        val notification = NotificationCompat.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
            .setContentTitle(title).setContentText("At noon")
            .setContentIntent(PendingIntent.getActivity(app, 0, Intent().setClassName(pkg, "$pkg.Main"), PendingIntent.FLAG_IMMUTABLE))
            .build()
        // Extra flags such as FLAG_ONGOING_EVENT are added to the builder's flags, so a test can
        // post a notification the user can't clear.
        notification.flags = notification.flags or flags
        @Suppress("DEPRECATION")
        val sbn = StatusBarNotification(pkg, pkg, 7, null, 10123, 0, 0, notification, Process.myUserHandle(), 1000L)
        // The notification is made active before onNotificationPosted runs, so the service finds
        // it among activeNotifications and can remove it when it takes it.
        shadowOf(service).addActiveNotification(sbn)
        service.onNotificationPosted(sbn)
        return sbn
    }

    /**
     * The guide's button is pressed twice: without listener access it opens the listener settings;
     * once access is granted, the same button opens the blocked list and finishes the guide.
     */
    @Test
    fun guideAsksForListenerAccessThenOpensTheBlockedListAndItsSettings() {
        // Posting permission is granted up front, so the first click asks only for listener
        // access.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The main screen's entry is found by the guide's title, and the intent it starts is used
        // to build the guide.
        val main = openMainEntry(app.getString(R.string.notification_organizer_guide_title))
        val guide = Robolectric.buildActivity(OrganizerGuideActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        guide.findViewById<View>(R.id.flash_button).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(guide).nextStartedActivity.action)
        grantAccess()
        guide.findViewById<View>(R.id.flash_button).performClick()
        val listIntent = shadowOf(guide).nextStartedActivity
        assertEquals(OrganizerBlockedActivity::class.java.name, listIntent.component!!.className)
        assertTrue(guide.isFinishing)

        val list = Robolectric.buildActivity(OrganizerBlockedActivity::class.java, listIntent).setup().get()
        // With access granted the list stays open, and its menu then leads to the settings screen.
        assertFalse(list.isFinishing)
        shadowOf(list).clickMenuItem(R.id.notification_setting)
        assertEquals(OrganizerSettingActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    /**
     * Full path: Chat is blocked in settings, the service takes its notification into the store,
     * and the list shows the stored row, opens Chat from it and is cleaned.
     */
    @Test
    fun notificationOfABlockedAppIsTakenStoredListedOpenedAndCleaned() {
        installChat()
        grantAccess()
        TipPreferences.setGuideCompleted(true)
        val listController = Robolectric.buildActivity(OrganizerBlockedActivity::class.java).setup()
        val list = listController.get()
        shadowOf(list).clickMenuItem(R.id.notification_setting)
        // The list is paused as it would be behind the settings screen, so the later resume
        // reloads its rows.
        listController.pause()
        val setting = Robolectric.buildActivity(OrganizerSettingActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // Clicking the row labelled Chat blocks that package, as blockedPackages then shows.
        rows(setting.findViewById(R.id.notification_setting_recyclerview))
            .first { it.findViewById<TextView>(R.id.app_name_text)?.text == "Chat" }.performClick()
        assertEquals(setOf(chat), TipPreferences.blockedPackages)

        val service = connectedService()
        // Gives the service's insert into the store an id to return.
        shadowOf(app.contentResolver).setNextDatabaseIdForInserts(41)
        post(service, chat, "Lunch?")
        // The blocked notification is no longer active, and an insert into the blocked store's URI
        // has been recorded.
        assertEquals(0, service.activeNotifications.size)
        val stored = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(BlockedNotificationProvider.getContentUri(app), stored.uri)

        // The store's answer to the next query is one row with the posted title and text.
        storeAnswers(arrayOf(42L, chat, "Lunch?", "At noon"))
        listController.resume()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows load asynchronously, so the test idles until the adapter holds the one row.
        idleUntil { recycler.adapter!!.itemCount == 1 }
        val row = rows(recycler).single()
        assertEquals("Lunch?", row.findViewById<TextView>(R.id.title_text_view).text.toString())
        // The header is the total format string filled with a count of 1.
        assertEquals(app.getString(R.string.notification_block_header_view_total, 1),
            list.findViewById<TextView>(R.id.organizer_list_content_text_view).text.toString())
        row.performClick()
        // Clicking the row opens chat's Main screen, the target of the posted notification's
        // content intent.
        assertEquals("$chat.Main", shadowOf(app).nextStartedActivity.component!!.className)

        list.findViewById<Button>(R.id.clean_button).performClick()
        // Clean deletes from the blocked store asynchronously; the test waits for that delete
        // before advancing the clock.
        idleUntil { shadowOf(app.contentResolver).deleteStatements.any { it.uri == BlockedNotificationProvider.getContentUri(app) } }
        // Half a second of main-looper time lets the list go on to the done page and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(DonePagePreActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assertTrue(list.isFinishing)
    }

    @Test
    fun postingGrantedWhileTheGuideIsShownOpensTheBlockedListOnce() {
        grantAccess()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(OrganizerGuideActivity::class.java).setup()
        val guide = controller.get()
        guide.findViewById<View>(R.id.flash_button).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(guide).nextStartedActivity.action)

        // the user allows posting and is back on the guide when its poll brings it back with the open flag:
        // the guide pauses, takes the new intent and resumes
        notifications.setNotificationsEnabled(true)
        // One second on the main looper lets the guide's poll run at least once and start the
        // guide again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.pause().newIntent(shadowOf(guide).nextStartedActivity).resume()
        // Reads every activity the guide started, so a second launch of the list would show up as
        // a second entry.
        val opened = generateSequence { shadowOf(guide).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(listOf(OrganizerBlockedActivity::class.java.name), opened)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun providersReceiverAndServiceAreDeclaredAndTheBarProviderTakesTheBarDown() {
        // Checks the manifest through the package manager: each authority under com.oh.app
        // resolves to its provider class, the receiver is found for package removal, and the
        // listener service needs the bind permission.
        mapOf("blockednotification" to BlockedNotificationProvider::class.java,
            "notificationlistening" to NotificationListeningProvider::class.java,
            "notificationorganizerbar" to NotificationOrganizerBarProvider::class.java,
            "vitalnotificationposted" to VitalNotificationPostedProvider::class.java,
            "vitalnotificationremoved" to VitalNotificationRemovedProvider::class.java).forEach { (authority, provider) ->
            assertEquals(provider.name, app.packageManager.resolveContentProvider("com.oh.app.$authority", 0)!!.name)
        }
        val removed = Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$chat"))
        assertEquals(NotificationOrganizerReceiver::class.java.name,
            app.packageManager.queryBroadcastReceivers(removed, 0).single().activityInfo.name)
        val listener = app.packageManager.queryIntentServices(
            Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.packageName), 0).single().serviceInfo
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission)

        grantAccess()
        val store = storeAnswers(arrayOf(42L, chat, "Lunch?", "At noon"))
        // update reads the store's one row and posts the summary bar under 17061, with the count 1
        // in its title.
        OrganizerBarController.update()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(app.getString(R.string.notification_organizer_bar_text, 1),
            shadowOf(notifications.getNotification(17061)).contentTitle.toString())
        // The store is emptied before the clear call, so a recount after it finds nothing.
        store.rows = emptyList()
        app.contentResolver.call(Uri.parse("content://com.oh.app.notificationorganizerbar"),
            NotificationOrganizerBarProvider.CLEAR_METHOD, null, null)
        // Two seconds of main-looper time let the clear take effect before the bar is checked to
        // be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(notifications.getNotification(17061))
    }

    @Test
    fun onlyClearableNotificationsOfBlockedAppsOtherThanThisAppAreTaken() {
        TipPreferences.blockPackage(chat)
        TipPreferences.blockPackage(app.packageName)
        val service = connectedService()
        post(service, chat, "Call", android.app.Notification.FLAG_ONGOING_EVENT)
        post(service, "com.example.news", "Headline")
        post(service, app.packageName, "Own")
        assertEquals(3, service.activeNotifications.size)
        // None of them is taken, and nothing is written to the store.
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun listDropsARowDeletedElsewhere() {
        grantAccess()
        TipPreferences.setGuideCompleted(true)
        val store = storeAnswers(arrayOf(1L, chat, "First", null), arrayOf(2L, chat, "Second", null))
        val controller = Robolectric.buildActivity(OrganizerBlockedActivity::class.java).setup()
        val recycler = controller.get().findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { recycler.adapter!!.itemCount == 2 }

        store.rows = store.rows.drop(1)
        controller.pause().resume()
        idleUntil { recycler.adapter!!.itemCount == 1 }
        assertEquals("Second", rows(recycler).single().findViewById<TextView>(R.id.title_text_view).text.toString())
    }
}
