/*
 * Shows a full-screen prompt with a Lottie animation and a title that carries the size stored
 * under CleanConfig.wxCleanedKey, formatted and emphasised. Close finishes the activity; OK calls
 * CleanConfig.clean first. The category extra read in onCreate chooses whether CleanEventLogger or
 * ScanEventLogger records the clicks and the destroy event. A category matching neither branch
 * logs nothing.
 */
package com.oh.app.cleanmastermodules.specialclean.content

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import c.a.m.c.CleanConfig
import c.a.m.c.CleanEventLogger
import c.a.m.c.CollectionsUtils
import c.a.m.c.FileSizeFormatter
import c.a.m.c.PreferenceStore
import c.a.m.c.ScanEventLogger
import c.a.m.c.StatusBarHelper
import c.a.m.c.StringHelper.decode
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.oh.app.view.FlashButton
import com.oh.framework.app.base.BaseAppCompatActivity

class WXCleanContentActivity : BaseAppCompatActivity() {

    private var category: String = "" // 当前分类

    companion object {
        private fun onCloseClick(activity: WXCleanContentActivity, v: View) {
            activity.finish()

            when (activity.category) {
                decode("") -> CleanEventLogger.logClick(decode(""))
                decode("") -> ScanEventLogger.logClick(decode(""))
            }
        }

        private fun onOkClick(activity: WXCleanContentActivity, v: View) {
            CleanConfig.clean(activity)
            activity.finish()

            when (activity.category) {
                decode("") -> CleanEventLogger.logEvent(decode(""))
                decode("") -> ScanEventLogger.logEvent(decode(""))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_for_activity_wx_clean_warning_style)

        findViewById<LottieAnimationView>(R.id.lottieAnimationView).apply {
            setAnimation(decode(""))
            imageAssetsFolder = decode("")
            playAnimation()
        }

        val statusBarHelper = StatusBarHelper.from(this)
        statusBarHelper.translucent()
        statusBarHelper.setup()
        findViewById<View>(R.id.root_view).apply {
            // The status bar is made translucent, so content draws under it. The top padding moves
            // the content down by the bar's height, and the existing bottom padding is kept.
            setPadding(0, StatusBarHelper.statusBarHeight, 0, paddingBottom)
        }

        // A missing extra leaves category empty.
        category = intent.getStringExtra(decode("")) ?: "" // 当前分类

        // A missing key reads as 0.
        val formatSize = FileSizeFormatter.formatSize(PreferenceStore.getStore(CleanConfig.PREF_NAME).getLong(CleanConfig.wxCleanedKey, 0L), false)
        val title = findViewById<TextView>(R.id.titleTextView)
        val okButton = findViewById<FlashButton>(R.id.okButton)
        val close: ImageView = findViewById<AppCompatImageView>(R.id.closeImageView)
        SpannableString(getString(R.string.wx_cleaner_activity_content_title, formatSize)).apply {
            // Assumes the formatted size starts at index 2 of the title; e.g. a 7-character size
            // styles characters 2 to 9.
            val start = 2
            val end = start + formatSize.length
            CollectionsUtils.applyStyleSpan(this, start, end)
            title.text = this
        }
        close.setOnClickListener({ v -> onCloseClick(this, v) })
        okButton.startFlash()
        okButton.setOnClickListener({ v -> onOkClick(this, v) })
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy follows every finish, so a close or OK click is also followed by this cancel
        // event for the same category.
        when (category) {
            decode("") -> CleanEventLogger.logCancelEvent(decode(""))
            decode("") -> ScanEventLogger.logCancelEvent(decode(""))
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
