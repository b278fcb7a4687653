/*
 * Robolectric tests of the battery saver, from MainActivity's entry through the scan animation to
 * the list of running apps. They cover the list's selection controls, the back dialog, the
 * optimize screen and the done page. Apps are installed on the shadow package manager, always with
 * one system app added. Screens started from background threads are awaited by polling
 * Robolectric's started-activity queue while moving the main looper on.
 */
package com.oh.app

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.cleanmastermodules.batterysaver.BatterySaverDetailActivity
import com.oh.app.cleanmastermodules.batterysaver.BatterySaverOptimizeActivity
import com.oh.app.cleanmastermodules.batterysaver.BatterySaverScanActivity
import com.oh.app.cleanmastermodules.batterysaver.item.BatterySaverHeader
import com.oh.app.cleanmastermodules.batterysaver.view.FormatTimeView
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import com.oh.app.main.MainActivity
import com.oh.app.view.CheckBoxLargeView
import com.oh.app.view.ThreeStateView
import common.app.module.common.OptimizeRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BatterySaverTest {

    /**
     * Set per test instance; JUnit makes a new instance for each test, so this is always the
     * current test's app.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Installs the user apps [names] (running: not force-stopped), and a system app. */
    private fun installApps(vararg names: String) {
        (names.toList() + "com.android.system.app").forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply {
                    packageName = name
                    // The label is the last name segment, so com.example.mail shows as mail, which
                    // the row checks compare.
                    nonLocalizedLabel = name.substringAfterLast('.')
                    // Only the added com.android.system.app gets the system flag, so every test
                    // has one system app the list must leave out.
                    if (name.startsWith("com.android")) flags = ApplicationInfo.FLAG_SYSTEM
                }
            })
        }
    }

    /** Runs the main looper, letting background threads work, until [activity] starts another screen. */
    private fun runUntilNextScreen(activity: Activity): Intent {
        // Up to 3000 rounds of 10 ms sleep and 200 ms of looper time: about 30 s real and 600 s on
        // the looper clock before failing.
        repeat(3000) {
            // Peeks first, so an intent is taken off the queue only when one exists.
            shadowOf(activity).peekNextStartedActivity()?.let { return shadowOf(activity).nextStartedActivity }
            Thread.sleep(10)
            // Moving the clock 200 ms a round releases delayed posts, including animation frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        throw AssertionError("no screen started")
    }

    /** From MainActivity's entry through the scan animation to the app list. */
    private fun openAppList(): BatterySaverDetailActivity {
        val main = openMainEntry(app.getString(R.string.battery_saver_title))
        val scanIntent = shadowOf(main).nextStartedActivity
        assertEquals(BatterySaverScanActivity::class.java.name, scanIntent.component!!.className)
        val scan = Robolectric.buildActivity(BatterySaverScanActivity::class.java, scanIntent).setup().get()
        // Robolectric leaves the window hidden (GONE), and Lottie waits for it to show before it plays
        val lottie = scan.findViewById<LottieAnimationView>(R.id.lottie_view)
        // Marks the drawable visible once the composition loads, which lets playback run.
        lottie.addLottieOnCompositionLoadedListener { lottie.drawable.setVisible(true, false) }
        val detailIntent = runUntilNextScreen(scan)
        assertTrue(scan.isFinishing)
        // After setup, a second of looper time lets the list's posted work run.
        return Robolectric.buildActivity(BatterySaverDetailActivity::class.java, detailIntent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
    }

    private fun rows(list: BatterySaverDetailActivity): List<View> {
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Lays the RecyclerView out by hand in a 1080 by 4000 box. Only laid-out rows are
        // children, and the height leaves room for every row these tests use.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 4000)
        // Children are in screen order with the header first: index 0 is the header, 1 onward are
        // app rows.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    @Test
    fun scanOpensTheListOfRunningAppsWithCountAndEstimate() {
        installApps("com.example.mail", "com.example.maps", "com.example.music", "com.example.news")
        val list = openAppList()

        // Four user apps; the system app is left out of the count.
        assertEquals("4 fast power-consuming apps", list.findViewById<TextView>(R.id.desc_label).text.toString())
        // Three to five minutes per app, as in the optimize check: four apps give 12 to 20.
        assertTrue(list.estimatedMinutes in 12..20)
        val names = rows(list).mapNotNull { it.findViewById<TextView>(R.id.advice_close_app_name_title)?.text?.toString() }
        // Sorted before comparing, since row order is not fixed here.
        assertEquals(listOf("mail", "maps", "music", "news"), names.sorted())
        assertTrue(list.findViewById<View>(R.id.save_battery_button).isEnabled)
    }

    @Test
    fun savingWithoutAccessibilityStopsAtTheHiddenColourThenTheRestEndsOnTheDonePage() {
        installApps("com.example.mail", "com.example.maps", "com.example.music", "com.example.news")
        val list = openAppList()
        // Unchecks the first app row, leaving three of the four checked.
        rows(list)[1].findViewById<CheckBoxLargeView>(R.id.advice_close_checkbox).performClick()
        // One header, with three checked items.
        assertEquals(listOf(3), list.headers.map { header -> header.items.count { it.checked } })

        // the container's colour is a hidden string: Color.parseColor("") throws at its first character
        assertThrows(StringIndexOutOfBoundsException::class.java) {
            list.findViewById<View>(R.id.save_battery_button).performClick()
        }
        // The button was already hidden and the header collapsed before the exception, which shows
        // how far the click got.
        assertEquals(View.GONE, list.findViewById<View>(R.id.save_battery_button).visibility)
        assertFalse(list.mainHeader.isExpanded)

        // what follows the colour: the rows slide out, the time is recorded and the done page opens
        val container = list.findViewById<ViewGroup>(R.id.save_battery_button_container)
        // startExitAnimation is private, so reflection runs it with the container to carry on with
        // the save.
        BatterySaverDetailActivity::class.java.getDeclaredMethod("startExitAnimation", ViewGroup::class.java)
            .apply { isAccessible = true }.invoke(list, container)
        val done = runUntilNextScreen(list)
        assertEquals(DonePagePreActivity::class.java.name, done.component!!.className)
        assertTrue(list.isFinishing)
        // A positive time shows the save was recorded.
        assertTrue(OptimizeRecord.lastTime > 0)
    }

    @Test
    fun optimizeScreenCountsTheSavedTimeAndEndsOnTheDonePage() {
        val apps = (1..12).map { "com.example.app$it" }
        // Twelve apps, more than the ten icons the screen shows.
        installApps(*apps.toTypedArray())
        // the app list starts it so when the accessibility service is on (its Settings keys are hidden strings)
        val intent = Intent(app, BatterySaverOptimizeActivity::class.java)
            .putExtra(BatterySaverOptimizeActivity.EXTRA_PACKAGE_LIST, ArrayList(apps))
        val optimize = Robolectric.buildActivity(BatterySaverOptimizeActivity::class.java, intent).setup().get()

        val done = runUntilNextScreen(optimize)
        assertEquals(DonePagePreActivity::class.java.name, done.component!!.className)
        assertTrue(optimize.isFinishing)
        // The counter reads processed over total once all twelve are done.
        assertEquals("12/12", optimize.findViewById<TextView>(R.id.optimize_num_label).text.toString())
        // 3 to 5 minutes for each of the 12 apps, the two beyond the ten icons shown included
        val minutes = optimize.findViewById<FormatTimeView>(R.id.battery_saver_optimize_time_view).minute
        // The failure message carries the actual minutes.
        assertTrue("$minutes", minutes in 36..60)
        assertTrue(OptimizeRecord.lastTime > 0)
    }

    @Test
    fun backShowsThePreventBackDialogWhoseLeaveButtonClosesTheList() {
        installApps("com.example.mail")
        val list = openAppList()
        // The first back opens the dialog instead of leaving.
        list.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(list.isPreventBack())
        // A second back while the dialog shows opens no second dialog.
        list.onBackPressed()
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // cancelButton is the leave button: it dismisses the dialog and finishes the list.
        dialog.findViewById<Button>(R.id.cancelButton)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(list.isFinishing)
    }

    @Test
    fun selectAllHasThreeStatesAndNothingSelectedDisablesSaving() {
        installApps("com.example.mail", "com.example.maps", "com.example.music")
        val list = openAppList()
        // States seen below: 0 when all apps are selected, 2 when some are, 1 when none are.
        fun state() = rows(list)[0].findViewById<ThreeStateView>(R.id.three_state_view).state
        assertEquals(0, state())

        // Unchecking one of three apps moves the header to the partial state.
        rows(list)[2].findViewById<CheckBoxLargeView>(R.id.advice_close_checkbox).performClick()
        assertEquals(2, state())
        // From partial, the header click selects all three again.
        rows(list)[0].findViewById<View>(R.id.checkbox_container).performClick()
        assertEquals(0, state())
        assertEquals(listOf(3), list.headers.map { it.getSelectedPackages().size })

        // From all selected, the header click clears every app. That disables saving and hides the
        // button's shadow.
        rows(list)[0].findViewById<View>(R.id.checkbox_container).performClick()
        assertEquals(1, state())
        assertFalse(list.findViewById<View>(R.id.save_battery_button).isEnabled)
        assertEquals(View.GONE, list.findViewById<View>(R.id.save_battery_button_shadow).visibility)
    }

    @Test
    fun listLeavesOutSystemAppsStoppedAppsAndThisApp() {
        installApps("com.example.mail")
        // A package with FLAG_STOPPED counts as force-stopped and must be left off the list.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.stopped"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.stopped"
                flags = ApplicationInfo.FLAG_STOPPED
            }
        })
        val list = openAppList()
        // single requires exactly one header. Its only item is mail, with the stopped app and the
        // system app left out.
        val header: BatterySaverHeader = list.headers.single()
        assertEquals(listOf("com.example.mail"), header.items.map { it.packageName })
    }
}
