/*
 * Shows the privacy agreement in a web view whose source depends on the attribution channel. The
 * channel, or a default string when it is null or empty, selects one of three sources. One value
 * gets a dedicated channel URL, channels in a fixed list get a bundled asset page, and any other
 * channel gets the general policy URL.
 */
package com.oh.app.cleanmastermodules.aboutwe

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup

import c.a.m.c.DefaultStringProvider
import c.a.m.c.StatusBarHelper

import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.app.utils.TempWebView
import com.oh.framework.app.base.BaseAppCompatActivity

class PrivacyAgreementActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_agreement)

        val statusBar = StatusBarHelper.with(this)
        statusBar.configure()
        statusBar.apply()
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))
        val web = findViewById<TempWebView>(R.id.web_view)
        // An empty or placeholder channel falls back to the default one
        val attributeChannel = OhAds.getAttributeChannel()
        // channelId is the effective channel, and it is used only for the first branch.
        val channelId = if (attributeChannel.isNullOrEmpty() || attributeChannel == "") DefaultStringProvider.instance.get() else attributeChannel
        if (channelId == "") {
            web.loadUrl(getString(R.string.xmiles_policy_url_channel_1))
        }else {
            // Channels in this list load a page bundled in the app's assets instead of a network
            // URL.
            val localPageChannels = arrayListOf("", "", "", "", "")
            val currentChannel = OhAds.getAttributeChannel()
            // The effective channel is worked out again from a fresh call, with the same fallback
            // that produced channelId.
            if (localPageChannels.contains(if (currentChannel.isNullOrEmpty() || currentChannel == "") DefaultStringProvider.instance.get() else currentChannel)) {
                web.loadAssetFile("")
            } else {
                web.loadUrl(getString(R.string.xmiles_policy_url))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home closes this page and returns to whichever screen opened it, normally the about
            // screen.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
