/*
 * Shows the app's about screen. onCreate binds the views, pads the root below the status bar,
 * fills the version label and wires the rows: review opens a chooser for an intent built from the
 * package name, while privacy and terms each start their own activity. The review row is hidden
 * for users the ad library reports as natural, and the toolbar's home button closes the screen.
 */
package com.oh.app.cleanmastermodules.aboutwe

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import c.a.m.c.AppInfo
import c.a.m.c.AppUtils
import c.a.m.c.StatusBarHelper

import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity

class AboutWeActivity : BaseAppCompatActivity() {

    lateinit var rootView: ViewGroup

    lateinit var versionNameTextView: TextView
    lateinit var reviewLinear: ViewGroup
    lateinit var privacyLinear: ViewGroup
    lateinit var termsOfServiceLinear: ViewGroup

    /**
     * Counts icon taps for the life of the activity. It is never reset, so every tap from the
     * seventh onward copies the value again.
     */
    var clickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_we)

        rootView = findViewById(R.id.root_view)
        versionNameTextView = findViewById(R.id.version_name_textview)
        reviewLinear = findViewById(R.id.review_linear)
        privacyLinear = findViewById(R.id.privacy_linear)
        termsOfServiceLinear = findViewById(R.id.terms_of_service_linear)

        val statusBar = StatusBarHelper.with(this)
        statusBar.configure()
        statusBar.apply()
        // Top padding equal to the status bar height keeps the layout's content below the status
        // bar.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(R.id.toolbar))


        // From the seventh tap on, a system setting value is copied to the clipboard
        findViewById<View>(R.id.iconImageView).setOnClickListener {
            clickCount ++
            if (clickCount >= 7) {
                val settingValue: String = Settings.System.getString(contentResolver, "") ?: ""
                val data = "" + settingValue

                (getSystemService("") as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", data))
            }
        }


        val versionFormat = AppUtils.getString(R.string.about_we_app_version)
        // Version info is loaded before versionName is read, so the label is formatted with the
        // loaded value.
        AppInfo.load()
        versionNameTextView.text = versionFormat.format(AppInfo.versionName)

        reviewLinear.setOnClickListener {
            val intent = Intent("")
            intent.data = Uri.parse("" + packageName)
            startActivity(Intent.createChooser(intent, ""))
        }

        // The listener is set before this check, so hiding the row leaves it attached but out of
        // reach.
        if (OhAds.isNatureUser()) {
            reviewLinear.visibility = View.GONE
        }

        privacyLinear.setOnClickListener {
            startActivity(Intent(this, PrivacyAgreementActivity::class.java))
        }
        
        termsOfServiceLinear.setOnClickListener {
            startActivity(Intent(this, TermsOfServiceActivity::class.java))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // finish closes only this screen. The call still falls through to the superclass, and
            // its result is what gets returned.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
