/*
 * Tests the ongoing memory bar the app posts under 860001: it is posted when MainActivity starts,
 * shows the RAM level, is posted again after a phone boost, and is removed and restored by the
 * settings switch. Before each test, freshStart zeroes ToggleManager's update time and
 * ToggleState's expiry, and sets 3 of 4 GiB in use, so the bar reads RAM 75%.
 * RecordingActivityManager stands in for the ActivityManager, so the boost can stop apps without
 * real processes.
 */
package com.oh.app

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.oh.app.cleanmastermodules.notificationtoggle.ToggleManager
import com.oh.app.cleanmastermodules.phoneboost.PhoneBoostScanActivity
import com.oh.app.cleanmastermodules.setting.SettingActivity
import com.oh.app.main.MainActivity
import core.app.module.common.ToggleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingActivityManager::class], qualifiers = "h1000dp")
class NotificationToggleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use takes the shadow of the NotificationManager from the current
     * application.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** A fresh start of the app, 3 of the 4 GiB of RAM in use, one other app running. */
    @Before
    fun freshStart() {
        // Both are static values that stay set between tests in the same process, so each test
        // resets them.
        ToggleManager.lastUpdateTime = 0L
        ToggleState.expireTime = 0L
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.mail"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.mail" }
        })
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo("com.example.mail", 100, arrayOf("com.example.mail"))))
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            // 4096 shl 20 is 4 GiB in bytes and 1024 shl 20 leaves 1 GiB free, so 3072 of 4096 MiB
            // are in use: 75%.
            totalMem = 4096L shl 20
            availMem = 1024L shl 20
        })
    }

    /**
     * Inflates the bar's RemoteViews into a throwaway FrameLayout to read the level label as the
     * user would see it.
     */
    private fun level(bar: Notification) =
        bar.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.toggle_level_label).text.toString()

    /** Runs the phone boost from MainActivity's entry until it has sent its level and finished. */
    private fun boost(main: MainActivity) {
        clickEntry(main, "Phone boost")
        val boost = Robolectric.buildActivity(PhoneBoostScanActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idleUntil(Duration.ofMillis(100)) { boost.isFinishing } // the apps are stopped on a background thread
        // Idles the main looper, so the broadcast the boost sent is handled and the bar is posted
        // again.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun barIsPostedWithTheMemoryLevelAndRedrawnOnTheBoostBroadcast() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = notifications.getNotification(860001)
        // The bar is ongoing, so the user can't swipe it away.
        assertTrue(bar.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("RAM 75%", level(bar))

        boost(main)
        val redrawn = notifications.getNotification(860001)
        // A different Notification object shows that the bar was posted again, not left as it was.
        assertNotSame(bar, redrawn)
        // the boost's level and its duration share the hidden extra key "": the duration (a Long) is left, so
        // getIntExtra reads -1 and the bar keeps the level it had
        assertEquals("RAM 75%", level(redrawn))
    }

    @Test
    fun barFollowsTheNotificationSetting() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val switch = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<SwitchCompat>(R.id.notify_setting_switch)
        // The first click turns the setting off and cancels the bar; the second turns it on and
        // posts the bar again with the same level.
        switch.performClick()
        assertNull(notifications.getNotification(860001))
        switch.performClick()
        assertEquals("RAM 75%", level(notifications.getNotification(860001)))
    }
}
