/*
 * Robolectric tests that walk the antivirus feature from MainActivity's entries through its scan,
 * risk list, trusted-app list and fixes. A shadow package manager installs and removes the apps.
 * ScanStats is shared object state, so reset clears its counters before each test. Helpers install
 * packages with a chosen installer and flags, click a main entry by its label, and find the
 * innermost cause of a thrown exception. Several tests expect activity setup to end in a
 * StringIndexOutOfBoundsException, then check what was already built before it.
 */
package com.oh.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.common.module.util.ScanRecord
import app.common.module.util.ScanStats
import com.app.module.common.TrustHelper
import com.oh.app.cleanmastermodules.antivirus.AntiVirusDetailActivity
import com.oh.app.cleanmastermodules.antivirus.AntiVirusScanActivity
import com.oh.app.cleanmastermodules.antivirus.AntivirusSessionReceiver
import com.oh.app.cleanmastermodules.antivirus.content.AntivirusContentActivity
import com.oh.app.cleanmastermodules.antivirus.item.DangerousItemDecoration
import com.oh.app.cleanmastermodules.antivirus.item.VirusDangerousItem
import com.oh.app.cleanmastermodules.antivirus.view.ShieldView
import com.oh.app.cleanmastermodules.setting.VirusIgnoreListActivity
import com.oh.app.cleanmastermodules.setting.item.IgnoreItem
import com.oh.app.main.MainActivity
import com.oh.app.packagemanager.OptPackageManager
import core.app.module.common.SettingItem
import core.app.module.common.SmartLockController
import eu.davidea.flexibleadapter.FlexibleAdapter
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
import java.time.Duration

/**
 * Runs on the JVM against Robolectric's Android framework, with a fresh application for each test.
 */
@RunWith(RobolectricTestRunner::class)
class AntivirusTest {

    /**
     * A getter, so each use returns the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // ScanStats keeps its values between tests, as object state does, so each test starts from
        // zero threats and no apps.
        ScanStats.threatCount = 0
        ScanStats.virusApps.clear()
    }

    /**
     * Registers a package with the shadow package manager. flags lets a test mark it as a system
     * app, and installer sets the recorded installing package.
     */
    private fun install(packageName: String, installer: String? = null, flags: Int = 0) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                this.flags = flags
            }
        })
        // Left unset when null, as for the apps these tests treat as sideloaded.
        installer?.let { context.packageManager.setInstallerPackageName(packageName, it) }
    }

    private fun clickEntry(main: MainActivity, title: Int) {
        clickEntry(main, main.getString(title))
    }

    /**
     * Follows cause links to the end, past any wrapping added by Robolectric's activity
     * controller. A null input gives an empty sequence, and last then throws.
     */
    private fun rootCause(t: Throwable?) = generateSequence(t) { it.cause }.last()

    @Test
    fun scanFromMainStopsAtTheHiddenColoursOfItsViews() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        clickEntry(main, R.string.antivirus_title)
        // Robolectric records started activities instead of launching them. nextStartedActivity
        // takes the oldest one from that queue.
        val scan = shadowOf(main).nextStartedActivity
        assertEquals(AntiVirusScanActivity::class.java.name, scan.component!!.className)

        // the layout's ShieldView parses its colours from hidden strings: Color.parseColor("")
        val stop = rootCause(runCatching { Robolectric.buildActivity(AntiVirusScanActivity::class.java, scan).setup() }.exceptionOrNull())
        assertTrue(stop is StringIndexOutOfBoundsException)
        // The stack must pass through ShieldView, which ties the exception to that view rather
        // than to any other parse.
        assertTrue(stop.stackTrace.any { it.className == ShieldView::class.java.name })

        // the risk list it leads to stops at its divider's hidden colour
        ScanStats.threatCount = 2
        val detailStop = rootCause(runCatching { Robolectric.buildActivity(AntiVirusDetailActivity::class.java).setup() }.exceptionOrNull())
        assertTrue(detailStop is StringIndexOutOfBoundsException)
        assertTrue(detailStop.stackTrace.any { it.className == DangerousItemDecoration::class.java.name })
    }

    @Test
    fun riskyAppRowIsTrustedOrHandled() {
        // An app with no installer and no system flag, which the scan counts as the one risk.
        install("com.example.sideloaded")
        // scanApps returns the count and fills virusApps, which single reads just below.
        assertEquals(1, ScanStats.scanApps())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var removed: Any? = null
        // itemRemovedListener records what the row hands back on removal, checked after the trust
        // click.
        val item = VirusDangerousItem().apply {
            packageName = ScanStats.virusApps.single()
            activity = main
            itemRemovedListener = { removed = it }
        }
        val adapter = FlexibleAdapter(listOf(item))
        // Binds the row by hand without a RecyclerView. The LinearLayout supplies layout params,
        // and attachToRoot is false.
        val view = LayoutInflater.from(main).inflate(item.layoutRes, LinearLayout(main), false)
        val holder = item.createViewHolder(view, adapter)
        item.bindViewHolder(adapter, holder, 0, mutableListOf())
        assertEquals("com.example.sideloaded", view.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(item.isInstalled())

        // The process button opens the system app-details page for package:<name> and marks the
        // row as clicked.
        view.findViewById<View>(R.id.process_button).performClick()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:com.example.sideloaded", details.dataString)
        assertTrue(item.clicked)

        view.findViewById<View>(R.id.add_trust_button).performClick()
        // Moves the main looper on by a second so the delayed work posted by the trust click has
        // run before removed is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(item, removed)
        // The trusted package is stored, so a new scan with no other threats finds nothing.
        assertEquals(listOf("com.example.sideloaded"), TrustHelper.getTrustedApps())
        ScanStats.threatCount = 0
        assertEquals(0, ScanStats.scanApps())
    }

    @Test
    fun promptPageButtonStartsTheScan() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opens the prompt page through its own main entry, not the scan entry.
        clickEntry(main, R.string.antivirus_content_title)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AntivirusContentActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(AntivirusContentActivity::class.java, intent).setup().get()
        page.findViewById<View>(R.id.button).performClick()
        assertEquals(AntiVirusScanActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        // The button finishes the page, so back from the scan does not return to it.
        assertTrue(page.isFinishing)
    }

    @Test
    fun sessionReceiverIsDeclaredAndHandlesNothing() {
        // getReceiverInfo throws if the receiver is not declared in the manifest; the entry must
        // also be unexported.
        val info = context.packageManager.getReceiverInfo(ComponentName(context, AntivirusSessionReceiver::class.java), 0)
        assertFalse(info.exported)
        // An unrelated action must be ignored without throwing.
        AntivirusSessionReceiver().onReceive(context, Intent("other"))
    }

    @Test
    fun ignoreListShowsTrustedAppsAndRemovesThem() {
        // With no trusted apps, the empty text shows.
        val empty = Robolectric.buildActivity(VirusIgnoreListActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.empty_text).visibility)

        install("com.example.a")
        install("com.example.b")
        TrustHelper.addTrust("com.example.a")
        TrustHelper.addTrust("com.example.b")
        // Adding a package twice keeps it once: two rows follow, in the order first added.
        TrustHelper.addTrust("com.example.a")
        val controller = Robolectric.buildActivity(VirusIgnoreListActivity::class.java)
        // the rows are built and handed to the adapter; the divider's colour is a hidden string: Color.parseColor("")
        assertTrue(rootCause(runCatching { controller.setup() }.exceptionOrNull()) is StringIndexOutOfBoundsException)
        // get still returns the created activity after setup stopped, and its rows were already
        // handed to the adapter.
        val list = controller.get()
        val rows = list.items.map { it as IgnoreItem }
        assertEquals(listOf("com.example.a", "com.example.b"), rows.map { it.packageName })

        // Removing a row untrusts its package and drops the row, leaving one in the adapter.
        rows[0].onRemove(rows[0], "com.example.a")
        assertEquals(listOf("com.example.b"), TrustHelper.getTrustedApps())
        assertEquals(1, list.adapter.itemCount)
    }

    @Test
    fun whatCountsAsARisk() {
        install("com.example.sideloaded")
        // A store installer, the system flag and trust each keep an app off the list; only the
        // sideloaded one remains.
        install("com.example.store", installer = "com.android.vending")
        install("com.example.system", flags = ApplicationInfo.FLAG_SYSTEM)
        install("com.example.trusted")
        TrustHelper.addTrust("com.example.trusted")
        // One risk from the settings checks, which scanApps leaves out of its return value.
        ScanStats.threatCount = 1
        assertEquals(1, ScanStats.scanApps())
        assertEquals(listOf("com.example.sideloaded"), ScanStats.virusApps)
        // the apps add to the risks the settings checks found; the risk list counts the same number down
        assertEquals(2, core.app.module.common.AntiVirusCounter.count)

        TrustHelper.removeTrust("com.example.trusted")
        ScanStats.threatCount = 0
        // Untrusting brings the app back, and the count rises to two.
        assertEquals(2, ScanStats.scanApps())
    }

    @Test
    fun theProtectionsTheScanChecksAreTheOnesTheFixTurnsOn() {
        // The first two scans start undone, while the trojan check follows the screen-locker
        // switch, which defaults to on.
        assertFalse(ScanRecord.isPrivacyScanDone())
        assertFalse(ScanRecord.isVirusScanDone())
        assertTrue(ScanRecord.isTrojanScanDone())
        SmartLockController.setScreenLockerEnabled(false)
        assertFalse(ScanRecord.isTrojanScanDone())

        var removed: Any? = null
        // Never bound, so invokeAction finds no holder and calls onRemoved at once instead of
        // animating.
        val item = SettingItem("", ScanRecord.isRealTimeScanOn()) { removed = it }
        // The three settings are turned on directly before the fix, so the final check sees all
        // three scans done.
        ScanRecord.setRealTimeScanOn(true)
        ScanRecord.setProtected(true)
        SmartLockController.setFlag(true)
        item.invokeAction()
        assertTrue(item.flag)
        assertEquals(item, removed)
        assertTrue(ScanRecord.isPrivacyScanDone() && ScanRecord.isVirusScanDone() && ScanRecord.isTrojanScanDone())
    }

    @Test
    fun riskyAppIsInstalledUntilItIsUninstalled() {
        install("com.example.gone")
        val item = VirusDangerousItem().apply { packageName = "com.example.gone" }
        assertTrue(item.isInstalled())
        // Waits on OptPackageManager's init latch so its setup has finished before the package is
        // removed.
        OptPackageManager.initLatch.await()
        shadowOf(context.packageManager).deletePackage("com.example.gone")
        assertFalse(item.isInstalled())
        // A package never installed also reads as not installed.
        assertFalse(VirusDangerousItem().apply { packageName = "com.example.other" }.isInstalled())
    }
}
