/*
 * Tests phone boost and the CPU cooler: both find the running apps, stop the chosen ones through
 * ActivityManager, and go on to the done page. RecordingActivityManager stands in for the
 * ActivityManager, records stopped packages in a shared list and reports 100 MiB per process.
 * installRunningApps clears that list and sets up four running apps with 3 of 4 GiB in use. Apps
 * are stopped on a background thread, so tests wait on the wall clock with waitForStoppedApps and
 * then move the main looper with idle, and scanToDetail takes the cooler from its scan animation
 * to the app list.
 */
package com.oh.app

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Debug
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.cleanmastermodules.cpucooler.CpuDetailActivity
import com.oh.app.cleanmastermodules.cpucooler.CpuScanActivity
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import com.oh.app.cleanmastermodules.donepage.list.DonePageListActivity
import com.oh.app.cleanmastermodules.donepage.list.DonePageListItem
import com.oh.app.cleanmastermodules.phoneboost.PhoneBoostScanActivity
import com.oh.app.view.BottomButtonLayout
import com.oh.app.view.ThreeStateView
import common.app.module.core.CpuDetailSelection
import common.app.module.core.IgnoreListManager
import core.app.module.common.ScanPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Records every app whose background processes are stopped, and gives each process 100 MiB. */
@Implements(ActivityManager::class)
class RecordingActivityManager : ShadowActivityManager() {
    /**
     * Records the package instead of stopping it, in a static list shared by every instance, which
     * installRunningApps clears before each test.
     */
    @Implementation
    override fun killBackgroundProcesses(packageName: String) {
        stopped.add(packageName)
    }

    /**
     * Each pid gets a Debug.MemoryInfo whose dalvikPss is 100 * 1024 KiB, that is 100 MiB, so
     * three stopped apps free 300 MiB.
     */
    @Implementation
    fun getProcessMemoryInfo(pids: IntArray): Array<Debug.MemoryInfo> =
        Array(pids.size) { Debug.MemoryInfo().apply { dalvikPss = 100 * 1024 } }

    companion object {
        val stopped = mutableListOf<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingActivityManager::class], qualifiers = "h1000dp")
class PhoneBoostCpuCoolerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The apps expected to be stopped, in order; com.example.kept is installed and running as
     * well, but is ignored or deselected in each test.
     */
    private val apps = listOf("com.example.mail", "com.example.maps", "com.example.music")

    /** The three apps installed and running, 3 of the 4 GiB of RAM in use. */
    @Before
    fun installRunningApps() {
        RecordingActivityManager.stopped.clear()
        (apps + "com.example.kept").forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name }
            })
        }
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Pids 100 to 103 follow the listed order, which is also the order the apps are expected
        // to be stopped and selected in.
        shadowOf(activityManager).setProcesses((apps + "com.example.kept").mapIndexed { i, name ->
            ActivityManager.RunningAppProcessInfo(name, 100 + i, arrayOf(name))
        })
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 4096L shl 20
            availMem = 1024L shl 20
        })
    }

    @After
    fun forgetIgnoredApps() = IgnoreListManager.ignoreList.clear()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for the background thread that stops the apps, however long a busy machine makes it. */
    private fun waitForStoppedApps() {
        // Polls real time, because the looper does not drive that thread. It gives up after 10
        // seconds, then sleeps 100 ms more so the thread can finish its last steps.
        val end = System.currentTimeMillis() + 10000
        while (RecordingActivityManager.stopped.size < apps.size && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(100)
    }

    private fun openFromMain(title: Int): Intent {
        val main = openMainEntry(app.getString(title))
        return shadowOf(main).nextStartedActivity
    }

    private fun <T : Activity> open(screen: Class<T>, intent: Intent): T {
        // Checks that the intent targets the expected screen before building it, so a wrong next
        // screen fails here.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Scans as the app does and opens the list of the apps found. */
    private fun scanToDetail(): CpuDetailActivity {
        val scan = open(CpuScanActivity::class.java, openFromMain(R.string.cpu_cooler_toolbar_title))
        val lottie = scan.findViewById<LottieAnimationView>(R.id.lottie_view)
        idleUntil(Duration.ofMillis(10)) { lottie.composition != null } // the Lottie file loads on a thread
        // Robolectric leaves the animation's drawable hidden: show it as the window would
        lottie.drawable.setVisible(true, false)
        // Three seconds of looper time let the scan animation play out and start the detail
        // screen.
        idle(3000)
        assertTrue(scan.isFinishing)
        val detail = open(CpuDetailActivity::class.java, shadowOf(scan).nextStartedActivity)
        idle(100)
        return detail
    }

    private fun rows(detail: CpuDetailActivity) =
        detail.findViewById<RecyclerView>(R.id.recycler_view).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun boostStopsTheRunningAppsButIgnoredOnesThenOpensTheDonePage() {
        IgnoreListManager.ignoreList.add("com.example.kept")
        val boost = open(PhoneBoostScanActivity::class.java, openFromMain(R.string.phone_boost_title))
        waitForStoppedApps() // icons are gathered and apps stopped on a background thread
        idle(3000)
        // 300 MiB of the 3 GiB in use are freed: 75 % of the RAM was in use, 67 % now
        assertEquals("67", boost.findViewById<TextView>(R.id.number_label).text.toString())
        idle(2000)

        assertEquals(apps, RecordingActivityManager.stopped)
        assertTrue(boost.isFinishing)
        assertEquals(DonePagePreActivity::class.java.name, shadowOf(boost).nextStartedActivity.component!!.className)
        // The boost sent at least one broadcast limited to this app's package.
        assertTrue(shadowOf(app).broadcastIntents.any { it.`package` == app.packageName })
        val prefs = app.getSharedPreferences(ScanPrefs.PREFS_NAME, Context.MODE_PRIVATE)
        assertTrue(prefs.getLong(ScanPrefs.KEY_SCAN_TIME, 0) > 0)
        assertEquals(4, prefs.getInt(ScanPrefs.KEY_SCAN_COUNT, 0))
    }

    @Test
    fun coolerListsTheAppsAndStopsTheSelectedOnesThenOpensTheDonePage() {
        val detail = scanToDetail()
        val rows = rows(detail)
        assertEquals(5, rows.size) // "select all" and the four running apps
        // All four running apps start out chosen, in process order.
        assertEquals(apps + "com.example.kept", CpuDetailSelection.selectedPackageNames.toList())

        // Row 4 is com.example.kept; clicking it deselects that app, so only the three listed apps
        // are stopped.
        rows[4].performClick()
        detail.findViewById<BottomButtonLayout>(R.id.bottom_button_layout).flashButton.performClick()
        idle(1500)
        waitForStoppedApps()

        assertEquals(apps, RecordingActivityManager.stopped)
        assertTrue(detail.isFinishing)
        assertEquals(DonePagePreActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun selectAllHeaderFollowsTheRowsAndTheButtonNeedsOneApp() {
        val detail = scanToDetail()
        val button = detail.findViewById<BottomButtonLayout>(R.id.bottom_button_layout)
        // Reads the header's state: the asserts below show 0 with all chosen, 2 with some and 1
        // with none.
        fun state() = rows(detail)[0].findViewById<ThreeStateView>(R.id.three_state_view).getState()

        assertEquals(0, state())
        rows(detail)[1].performClick()
        idle(100)
        assertEquals(2, state())
        // a partly chosen list: the header chooses all, then none
        rows(detail)[0].findViewById<android.view.View>(R.id.checkbox_container).performClick()
        idle(100)
        assertEquals(4, CpuDetailSelection.selectedPackageNames.size)
        assertTrue(button.isPositive())
        rows(detail)[0].findViewById<android.view.View>(R.id.checkbox_container).performClick()
        idle(100)
        assertEquals(1, state())
        assertFalse(button.isPositive())

        // a chosen app the scan did not list is passed over
        CpuDetailSelection.selectedPackageNames.addAll(listOf("com.example.gone", "com.example.maps"))
        // Called directly, after the header cleared the choice, so maps is the only chosen app the
        // scan listed.
        CpuDetailActivity.reportScanResults()
        assertEquals(listOf("com.example.maps"), RecordingActivityManager.stopped)
    }

    @Test
    fun backAsksOnceThenLeavesAndTheDonePageCardOpensTheCooler() {
        val detail = scanToDetail()
        // The first back shows a confirm dialog and keeps the screen open; the second back
        // finishes it.
        detail.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(detail.isFinishing)
        detail.onBackPressed()
        assertTrue(detail.isFinishing)

        val list = Robolectric.buildActivity(DonePageListActivity::class.java).setup().get()
        // The card made with 4 is built and bound by hand outside a list, and its click must start
        // the cooler's scan.
        val card = DonePageListItem(list, 4)
        val holder = card.createViewHolder(android.view.LayoutInflater.from(list).inflate(card.layoutRes, null), list.adapter)
        card.bindViewHolder(list.adapter, holder, 0, mutableListOf())
        holder.itemView.performClick()
        assertEquals(CpuScanActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }
}
