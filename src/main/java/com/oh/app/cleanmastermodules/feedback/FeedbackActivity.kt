/*
 * Shows a web page in an OhWebView below a toolbar. The page address is built in onCreate, the
 * back key walks the web view's history before leaving, and the web view is destroyed together
 * with the activity.
 */
package com.oh.app.cleanmastermodules.feedback

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.oh.app.common.EmptyStringChecker
import com.oh.app.common.MenuItemHelper
import com.oh.app.common.StatusBarHelper
import com.oh.app.common.StringHelper

import com.oh.app.R
import com.oh.app.view.OhWebView
import com.oh.framework.app.base.BaseAppCompatActivity

class FeedbackActivity : BaseAppCompatActivity() {

    private lateinit var webView: OhWebView

    override fun onBackPressed() {
        // A false result from back() passes the press to the activity's default handling.
        if (!webView.back()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)


        StatusBarHelper.attach(this).apply {
            initStatusBar()
            applyTransparency()
        }

        // The status bar was made transparent above, so this top padding keeps the content out
        // from under it.
        findViewById<View>(R.id.root_view).setPadding(0,
                StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(R.id.toolbar))

        webView = findViewById(R.id.web_view)
        webView.loadUrl(EmptyStringChecker.buildUrl("",
                StringHelper.decode(""),
                StringHelper.decode(""),
                StringHelper.decode(""),
                StringHelper.decode("")))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs after super.onDestroy(), so the view is released only once the activity itself is
        // torn down.
        webView.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar's home button is handled; every item still reaches super afterwards.
        when (MenuItemHelper.getItemId("", item)) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
