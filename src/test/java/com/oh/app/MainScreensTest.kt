/*
 * Opens screens reachable from MainActivity's entries and checks what each shows or starts. This
 * covers the about page with its version and two policy web pages, the feedback web page, a
 * manifest check over every entry button, and the external alert screen. openFromMain only returns
 * the intent the click queued, so each test builds the target activity from it with its own
 * controller.
 */
package com.oh.app

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.oh.app.cleanmastermodules.aboutwe.AboutWeActivity
import com.oh.app.cleanmastermodules.aboutwe.PrivacyAgreementActivity
import com.oh.app.cleanmastermodules.aboutwe.TermsOfServiceActivity
import com.oh.app.cleanmastermodules.externalalert.ExternalAlertActivity
import com.oh.app.cleanmastermodules.feedback.FeedbackActivity
import com.oh.app.main.MainActivity
import core.app.module.common.JunkScanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {

    /** Clicks the MainActivity entry labelled [title] and starts the screen it asks for. */
    private fun openFromMain(title: String): Intent {
        val main = openMainEntry(title)
        // The intent is only queued by the shadow and not started; callers build the activity
        // themselves.
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun aboutShowsVersionAndOpensPolicyPages() {
        val intent = openFromMain("About")
        assertEquals(AboutWeActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutWeActivity::class.java, intent).setup().get()
        // The label comes from the app's version name.
        assertEquals("Version 1.0.0", about.findViewById<TextView>(R.id.version_name_textview).text.toString())

        about.findViewById<View>(R.id.review_linear).performClick()
        // The review entry goes through a chooser, so only its action is checked.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).nextStartedActivity.action)

        about.findViewById<View>(R.id.privacy_linear).performClick()
        val privacy = shadowOf(about).nextStartedActivity
        assertEquals(PrivacyAgreementActivity::class.java.name, privacy.component!!.className)
        val privacyPage = Robolectric.buildActivity(PrivacyAgreementActivity::class.java, privacy).setup().get()
        // The shadow WebView records the last URL passed to loadUrl, which must equal the page's
        // string resource.
        assertEquals(privacyPage.getString(R.string.xmiles_policy_url),
            shadowOf(privacyPage.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)

        about.findViewById<View>(R.id.terms_of_service_linear).performClick()
        val terms = shadowOf(about).nextStartedActivity
        assertEquals(TermsOfServiceActivity::class.java.name, terms.component!!.className)
        val termsPage = Robolectric.buildActivity(TermsOfServiceActivity::class.java, terms).setup().get()
        assertEquals(termsPage.getString(R.string.xmiles_service_url),
            shadowOf(termsPage.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun feedbackLoadsItsFormAndBackLeavesWithoutHistory() {
        val intent = openFromMain("Feedback")
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup()
        val feedback = controller.get()
        // Any URL at all shows the form was loaded.
        assertNotNull(shadowOf(feedback.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
        feedback.onBackPressed()
        // With no history in the web view, back finishes the activity.
        assertTrue(feedback.isFinishing)
        // Destroying the controller releases the activity and its WebView before the next test.
        controller.destroy()
    }

    @Test
    fun everyEntryStartsAScreenTheManifestDeclares() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val entries = main.findViewById<LinearLayout>(R.id.entries)
        // These two entries show fragments inside MainActivity and start no activity, so they are
        // left out of the loop below.
        val fragments = listOf(main.getString(R.string.calendar_title), main.getString(R.string.sleep_well_title))
        (0 until entries.childCount).map { entries.getChildAt(it) as Button }.filter { it.text !in fragments }.forEach { entry ->
            entry.performClick()
            // A null result means the manifest declares no activity for the intent; the button
            // text serves as the failure message.
            assertNotNull(entry.text.toString(), main.packageManager.resolveActivity(shadowOf(main).nextStartedActivity, 0))
        }
        // the junk entry has started the scan, which ends on the main looper: let it end before the next test
        idleUntil { !JunkScanner.isScanning() }
    }

    @Test
    fun externalAlertFinishesAtOnce() {
        val alert = Robolectric.buildActivity(ExternalAlertActivity::class.java).create().get()
        // Only create() runs, and the screen has already finished by then.
        assertTrue(alert.isFinishing)
    }
}
