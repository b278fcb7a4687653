/*
 * Robolectric tests cover the screens the app opens by itself: the smart lock screen on screen-on,
 * the charging report on power-connected, the locker promote screen, and the stored state of the
 * home-screen widgets. Tests set the battery with a sticky ACTION_BATTERY_CHANGED broadcast and
 * the screen state through PowerManager, then send the system broadcast and read which activity
 * the app's receivers started. SmartLockController's switches and last close time, and the
 * WidgetState flags, live in PreferenceStore, so the tests set and read them there.
 */
package com.oh.app

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import com.oh.app.cleanmastermodules.appwidget.provider.BannerWidgetProvider
import com.oh.app.cleanmastermodules.appwidget.provider.ViewWidgetProvider
import com.oh.app.cleanmastermodules.smartactivity.report.BatterReportActivity
import com.oh.app.cleanmastermodules.smartactivity.screen.LockerPromoteActivity
import com.oh.app.cleanmastermodules.smartactivity.screen.SmartLockerActivity
import com.oh.app.cleanmastermodules.smartactivity.screen.SmartYearActivity
import com.oh.app.main.MainActivity
import core.app.module.common.PreferenceStore
import core.app.module.common.SmartLockController
import core.app.module.common.WidgetState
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class SmartScreensTest {
    /**
     * The Robolectric application: it sends the broadcasts, and its list of started activities is
     * what the tests read.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The system's battery broadcast, as the battery monitor reads it. */
    private fun setBattery(level: Int, plugged: Boolean) {
        // Sticky, so a receiver registered later still reads the latest level; a scale of 100
        // makes the level a percentage, so 42 reads as 42%.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, if (plugged) BatteryManager.BATTERY_PLUGGED_AC else 0))
    }

    /** Sets the screen state and sends [action] to the manifest's receivers; returns the screen they started. */
    private fun broadcast(action: String, screenOn: Boolean = true): Intent? {
        // Set first, so a receiver asking PowerManager whether the screen is interactive sees
        // [screenOn].
        shadowOf(app.getSystemService(PowerManager::class.java) as PowerManager).setIsInteractive(screenOn)
        app.sendBroadcast(Intent(action))
        // Runs the receivers queued on the main looper before reading what they started.
        shadowOf(Looper.getMainLooper()).idle()
        // Consumes the next started intent, or gives null when none is waiting.
        return shadowOf(app as Application).nextStartedActivity
    }

    /**
     * A horizontal swipe at y = 100: down at [fromX], then one move and an up at [toX], all
     * sharing one down time.
     */
    private fun drag(view: View, fromX: Float, toX: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100f, 0))
    }

    @Test
    fun screenOnOpensLockScreenWithBatteryAndSlideUnlocks() {
        // With the locker switch on and the battery at 42% unplugged, screen-on opens the lock
        // screen showing those values.
        SmartLockController.setScreenLockerEnabled(true)
        setBattery(42, plugged = false)
        val intent = broadcast(Intent.ACTION_SCREEN_ON)!!
        assertEquals(SmartLockerActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(SmartLockerActivity::class.java, intent).setup()
        val screen = controller.get()
        assertEquals("42%", screen.findViewById<TextView>(R.id.battery_level_label).text.toString())
        assertEquals("Not charging", screen.findViewById<TextView>(R.id.desc_label_2).text.toString())

        val root = screen.findViewById<View>(R.id.root_view)
        // A drag of a fifth of the width does not unlock; 60% of the width does.
        drag(root, 10f, 10f + root.width / 5f)
        assertFalse(screen.isFinishing)
        drag(root, 10f, 10f + root.width * 0.6f)
        assertTrue(screen.isFinishing)
        // Destroying the screen stores its close time, which reads back as a positive value.
        controller.pause().stop().destroy()
        assertTrue(PreferenceStore.getInstance(SmartLockController.prefName)
            .getLong(SmartLockController.lastCloseTimeKey, 0L) > 0L)
    }

    @Test
    fun lockScreenFollowsBatteryBroadcastAndMenuCloseSwitchesLockerOff() {
        // Built without the controller's intent, so the screen reads the sticky battery state
        // itself and then follows later broadcasts.
        setBattery(30, plugged = false)
        val controller = Robolectric.buildActivity(SmartLockerActivity::class.java).setup()
        val screen = controller.get()
        // A change after the screen is up: 31% and plugged in.
        setBattery(31, plugged = true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("31%", screen.findViewById<TextView>(R.id.battery_level_label).text.toString())
        assertEquals("Charging", screen.findViewById<TextView>(R.id.desc_label_2).text.toString())

        screen.findViewById<View>(R.id.news_screen_menu).performClick()
        // menuWindow is a private field declared on SmartYearActivity and read from the lock
        // screen instance, so that instance must be a SmartYearActivity.
        val menu = SmartYearActivity::class.java.getDeclaredField("menuWindow")
            .apply { isAccessible = true }.get(screen) as PopupWindow
        assertTrue(menu.isShowing)
        // Closing from the menu turns the locker switch off and finishes the screen.
        menu.contentView.findViewById<View>(R.id.close_screen_lock_view).performClick()
        assertFalse(SmartLockController.isScreenLockerEnabled())
        assertTrue(screen.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun powerConnectedOpensChargingReportWhoseBoostStartsMain() {
        // With smart charging on and the battery at 80% plugged in, power-connected opens the
        // report.
        SmartLockController.setSmartChargingEnabled(true)
        setBattery(80, plugged = true)
        val intent = broadcast(Intent.ACTION_POWER_CONNECTED)!!
        assertEquals(BatterReportActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(BatterReportActivity::class.java, intent).setup()
        // Window focus is given before the latest dialog is fetched; that dialog shows the 80%
        // level.
        controller.windowFocusChanged(true)
        val report = controller.get()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("80%", dialog.findViewById<TextView>(R.id.level_label).text.toString())
        dialog.findViewById<View>(R.id.boost_action_button).performClick()
        // The boost button starts MainActivity at once, and the report finishes within one second
        // of looper time.
        assertEquals(MainActivity::class.java.name, shadowOf(report).nextStartedActivity.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(report.isFinishing)
    }

    @Test
    fun promoteScreenAsksForBackgroundStartThenFinishes() {
        // The promote screen is reached from the MainActivity entry titled with its promote
        // string.
        val main = openMainEntry(app.getString(R.string.smart_locker_promote_title))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LockerPromoteActivity::class.java.name, intent.component!!.className)

        // Without overlay permission, the ok button sends the user to the app's details settings.
        ShadowSettings.setCanDrawOverlays(false)
        // its animation's asset name is a hidden string: the test hears the failure the app does not,
        // so the load must fail only after the test's listener is set (no cached result, on the main looper)
        LottieCompositionFactory.clearCache(main)
        // Saved so it can be put back after the load: the executor is static and would otherwise
        // reach later tests.
        val executor = LottieTask.EXECUTOR
        // Loads now run as posts on the main looper, so none runs before the idle below, which
        // comes after the listener is set.
        LottieTask.EXECUTOR = Executor { Handler(Looper.getMainLooper()).post(it) }
        val controller = Robolectric.buildActivity(LockerPromoteActivity::class.java, intent).create()
        val promote = controller.get()
        promote.findViewById<LottieAnimationView>(R.id.animation_view).setFailureListener { }
        shadowOf(Looper.getMainLooper()).idle()
        LottieTask.EXECUTOR = executor
        // Completes the lifecycle that create alone stopped short of.
        controller.start().postCreate(null).resume().visible()
        promote.findViewById<View>(R.id.ok_button).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(promote).nextStartedActivity.action)

        // Once overlays are allowed, the promote screen starts itself again within a second, and a
        // pause and resume then finishes it.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(LockerPromoteActivity::class.java.name,
            shadowOf(promote).nextStartedActivity.component!!.className)
        controller.pause().resume()
        assertTrue(promote.isFinishing)
    }

    @Test
    fun widgetsRecordWhetherTheyAreOnTheHomeScreen() {
        // The same store the providers write to; each check's default is the opposite of the
        // expected value, so a missing key fails.
        val prefs = PreferenceStore.getInstance(WidgetState.prefName)
        // An update for widget id 1 goes to both providers through the manifest, and each records
        // that it is on the home screen.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean(WidgetState.bannerEnabledKey, false))
        assertTrue(prefs.getBoolean(WidgetState.viewEnabledKey, false))

        // DISABLED is delivered to each provider directly, and each clears its own flag.
        BannerWidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        ViewWidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertFalse(prefs.getBoolean(WidgetState.bannerEnabledKey, true))
        assertFalse(prefs.getBoolean(WidgetState.viewEnabledKey, true))
    }

    @Test
    fun controllerOpensScreensOnlyOnTheirSwitchesAndStateChanges() {
        setBattery(50, plugged = false)
        // With the locker switched off, screen-on starts nothing.
        SmartLockController.setScreenLockerEnabled(false)
        assertNull(broadcast(Intent.ACTION_SCREEN_ON))
        // The screen goes off before the locker is switched on, so the next screen-on is a real
        // change from off to on.
        broadcast(Intent.ACTION_SCREEN_OFF, screenOn = false)
        SmartLockController.setScreenLockerEnabled(true)
        assertEquals(SmartLockerActivity::class.java.name, broadcast(Intent.ACTION_SCREEN_ON)!!.component!!.className)
        // still on: no second lock screen
        assertNull(broadcast(Intent.ACTION_USER_PRESENT))

        // closed a moment ago: not shown again at once
        broadcast(Intent.ACTION_SCREEN_OFF, screenOn = false)
        // A close time of now puts screen-on right after a close, so it starts nothing.
        PreferenceStore.getInstance(SmartLockController.prefName)
            .putLong(SmartLockController.lastCloseTimeKey, System.currentTimeMillis())
        assertNull(broadcast(Intent.ACTION_SCREEN_ON))

        // With smart charging off, power-connected starts nothing even when plugged in.
        SmartLockController.setSmartChargingEnabled(false)
        setBattery(50, plugged = true)
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED))
        SmartLockController.setSmartChargingEnabled(true)
        // The battery is unplugged and disconnected first, with the switch back on, so the next
        // connect is a change from not charging.
        setBattery(50, plugged = false)
        broadcast(Intent.ACTION_POWER_DISCONNECTED)
        setBattery(50, plugged = true)
        // Only that change opens the report.
        assertEquals(BatterReportActivity::class.java.name,
            broadcast(Intent.ACTION_POWER_CONNECTED)!!.component!!.className)
    }
}
