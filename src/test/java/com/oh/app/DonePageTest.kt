/*
 * Tests the result flow shown after a feature finishes: DonePageUtils starts either a pre-page
 * with animated rings or the card list directly, and the list shows a header plus cards chosen by
 * a remote config file. openList starts the flow from a MainActivity, with an optional config
 * written under ConfigHelper.FILE_NAME in its files directory, and then builds the list from the
 * started intent. The tests move time with the main looper's clock, and one of them pauses the
 * Choreographer so that animation frames come one at a time. The interstitial ad cache is a static
 * instance, so the test that sets it clears it in a finally block.
 */
package com.oh.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.cleanmastermodules.donepage.list.DonePageListActivity
import com.oh.app.cleanmastermodules.donepage.list.DonePageListItem
import com.oh.app.cleanmastermodules.donepage.list.HomeExpressViewItem
import com.oh.app.cleanmastermodules.donepage.view.ScaleHeaderView
import com.oh.ad.core.interstitialad.OhInterstitialAd
import com.oh.ad.core.interstitialad.OhInterstitialAdListener
import com.oh.app.main.MainActivity
import common.app.misc.core.InterstitialAdCache
import common.app.module.common.OptimizeRecord
import common.app.module.core.ConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DonePageTest {

    /** Opens the card list as the pre-page hands on to it, with the remote config [config] (none when null). */
    private fun openList(config: String?): DonePageListActivity {
        // MainActivity is only the context the flow starts from; its shadow records the intent
        // that is started.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The config is written before startDonePage so the list can read it when it is built.
        if (config != null) File(main.filesDir, ConfigHelper.FILE_NAME).writeText(config)
        DonePageUtils.startDonePage(main, DonePageUtils.DoneParam(), "")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DonePageListActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DonePageListActivity::class.java, intent).setup().get()
    }

    @Test
    fun featureEndsOnPrePageThenCardList() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A nonzero size is set along with the title and description, so the pre-page has every
        // field it might show.
        val param = DonePageUtils.DoneParam().setTitle("Junk clean").setDescription("Cleaned").apply { size = 123456789 }
        DonePageUtils.startPreActivity(main, param, "")
        val preIntent = shadowOf(main).nextStartedActivity
        assertEquals(DonePagePreActivity::class.java.name, preIntent.component!!.className)

        val controller = Robolectric.buildActivity(DonePagePreActivity::class.java, preIntent).setup()
        val pre = controller.get()
        // Window focus starts the pre-page animation; ten seconds of looper time lets it finish
        // and hand on to the list.
        controller.windowFocusChanged(true)
        // no interstitial comes from the ad stand-in: the rings pulse their three rounds, then the list opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(pre.isFinishing)
        val listIntent = shadowOf(pre).nextStartedActivity
        assertEquals(DonePageListActivity::class.java.name, listIntent.component!!.className)

        val list = Robolectric.buildActivity(DonePageListActivity::class.java, listIntent).setup().get()
        val header = list.findViewById<ViewGroup>(R.id.app_bar_layout)
        // The list's header must be a ScaleHeaderView, and with no config the only item is the
        // express-view item.
        assertTrue(header.getChildAt(0) is ScaleHeaderView)
        assertTrue(list.items.single() is HomeExpressViewItem)
    }

    @Test
    fun backDuringThePulseLeavesTheReadyInterstitialUnshown() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var shown = 0
        // A cache whose ad never expires and counts calls to show, so the test can see whether the
        // pre-page shows it.
        InterstitialAdCache.instance = InterstitialAdCache(main, "").apply {
            interstitialAd = object : OhInterstitialAd {
                override fun isExpired() = false
                override fun release() {}
                override fun setInterstitialAdListener(listener: OhInterstitialAdListener) {}
                override fun show(activity: Activity) { shown++ }
            }
        }
        // The try/finally makes sure the static cache is reset even when an assert fails.
        try {
            DonePageUtils.startPreActivity(main, DonePageUtils.DoneParam(), "")
            val controller = Robolectric.buildActivity(DonePagePreActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            // frames come only as the clock moves on, a frame at a time, so the page can be left halfway through
            ShadowChoreographer.setPaused(true)
            controller.windowFocusChanged(true)
            val pre = controller.get()
            // Sixty 16 ms steps move the clock about 960 ms, far enough for the second ring to be
            // visible, as the next assert checks.
            repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
            // the user leaves while the second ring is pulsing
            assertTrue(pre.hexagonView2.alpha > 0f)
            // Back is pressed and the screen destroyed; ten more seconds let any pending callback
            // run, and show must still have been called zero times.
            pre.onBackPressed()
            controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertEquals(0, shown)
        } finally {
            // Cleared so later tests don't find this ad in the cache.
            InterstitialAdCache.instance = null
        }
    }

    @Test
    fun configListsTheCardsAndTheDownloadCardOpensSpaceClean() {
        // With no config file, the list holds just one item.
        assertEquals(1, openList(null).items.size)

        // the config keys and entries are hidden strings (""), so an entry matches the first card type: downloads
        val list = openList("""{"":{"":{"":{"":[""]}}}}""")
        // The config card sits at index 1, after the first item, giving two items in all.
        val card = list.items[1] as DonePageListItem
        assertEquals(2, list.items.size)
        // The card is inflated with no parent and bound by hand, so its title and click can be
        // tested without the list's own layout pass.
        val view = LayoutInflater.from(list).inflate(card.layoutRes, null)
        val holder = card.createViewHolder(view, list.adapter)
        card.bindViewHolder(list.adapter, holder, 1, mutableListOf())
        assertEquals(list.getString(R.string.card_list_clean_download), holder.titleLabel.text.toString())
        // The tap must open SpaceCleanActivity, which is named here by its class name string.
        holder.itemView.performClick()
        assertEquals("com.oh.app.cleanmastermodules.spaceclean.SpaceCleanActivity",
            shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun batteryCardGoesStraightToDonePageWithinTwoMinutesOfOptimizing() {
        val list = openList(null)
        // Card type 2 is built and bound directly; its first tap, before any optimize time is
        // saved, must open the battery scan.
        val card = DonePageListItem(list, 2)
        val holder = card.createViewHolder(LayoutInflater.from(list).inflate(card.layoutRes, null), list.adapter)
        card.bindViewHolder(list.adapter, holder, 0, mutableListOf())

        holder.itemView.performClick()
        assertEquals("com.oh.app.cleanmastermodules.batterysaver.BatterySaverScanActivity",
            shadowOf(list).nextStartedActivity.component!!.className)

        // Saving the current time counts as a fresh optimization, so the next tap must skip the
        // scan and open the done pre-page.
        OptimizeRecord.saveTime(System.currentTimeMillis())
        holder.itemView.performClick()
        val intent: Intent = shadowOf(list).nextStartedActivity
        assertEquals(DonePagePreActivity::class.java.name, intent.component!!.className)
    }
}
