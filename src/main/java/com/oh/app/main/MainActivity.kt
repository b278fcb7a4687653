/*
 * The launcher screen: onCreate adds one button per entries pair, in list order, and each button
 * opens its screen in one of four ways. Fragment classes are shown in place over the activity's
 * content and added to the back stack. The auto-remove junk clean goes through
 * CleanActions.startGarbageClean, and the three special clean entries start SpecialCleanActivity
 * with their type extra. Every other class is started as an activity, after resolve may swap the
 * call assistant's guide for its home.
 */
package com.oh.app.main

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.oh.app.R
import com.oh.app.cleanmastermodules.specialclean.home.SpecialCleanActivity
import com.oh.app.cleanmastermodules.specialclean.content.WXCleanContentActivity
import com.oh.app.cleanmastermodules.aboutwe.AboutWeActivity
import com.oh.app.cleanmastermodules.antivirus.AntiVirusScanActivity
import com.oh.app.cleanmastermodules.antivirus.content.AntivirusContentActivity
import com.oh.app.cleanmastermodules.batterysaver.BatterySaverScanActivity
import com.oh.app.cleanmastermodules.cpucooler.CpuScanActivity
import com.oh.app.cleanmastermodules.downloadcleaner.DownloadCleanerActivity
import com.oh.app.cleanmastermodules.phoneboost.PhoneBoostScanActivity
import com.oh.app.cleanmastermodules.callassistant.guide.GuideActivity
import com.oh.app.cleanmastermodules.callassistant.home.CallAssistantActivity
import com.oh.app.cleanmastermodules.feedback.FeedbackActivity
import com.oh.app.cleanmastermodules.gameboost.GameBoostActivity
import com.oh.app.cleanmastermodules.notificationorganizer.activity.OrganizerGuideActivity
import com.oh.app.cleanmastermodules.junkclean.JunkCleanAutoCleanActivity
import com.oh.app.cleanmastermodules.junkclean.JunkCleanAutoRemoveActivity
import core.app.misc.common.CleanActions
import com.oh.app.cleanmastermodules.spaceclean.SpaceCleanActivity
import com.oh.app.cleanmastermodules.photomanager.PhotoManagerActivity
import com.oh.app.cleanmastermodules.photovideoclean.PhotoVideoCleanHomeActivity
import com.oh.app.cleanmastermodules.setting.SettingActivity
import com.oh.app.cleanmastermodules.clipboard.ClipboardManagerActivity
import com.oh.app.cleanmastermodules.smartactivity.screen.LockerPromoteActivity
import com.oh.app.cleanmastermodules.wifisecurity.WifiSecurityScanActivity
import com.oh.app.cleanmastermodules.notificationtoggle.ToggleManagerUpdateToggle
import com.oh.clean.api.AppJunkTask
import com.oh.framework.app.base.BaseAppCompatActivity
import core.app.module.common.CallAssistantSettings

/** The launcher: one entry for each feature's start screen. */
class MainActivity : BaseAppCompatActivity() {

    /**
     * Each pair is a title string resource and the screen it opens. A class may appear more than
     * once, as SpecialCleanActivity does under three titles, which cleanTypes then tells apart.
     */
    private val entries = listOf<Pair<Int, Class<*>>>(
        R.string.about_we_title to AboutWeActivity::class.java,
        R.string.feedback_title to FeedbackActivity::class.java,
        R.string.game_boost_title to GameBoostActivity::class.java,
        R.string.space_clean_title to SpaceCleanActivity::class.java,
        R.string.photo_video_clean_title to PhotoVideoCleanHomeActivity::class.java,
        R.string.photo_manager_title to PhotoManagerActivity::class.java,
        R.string.setting_title to SettingActivity::class.java,
        R.string.clipboard_manager to ClipboardManagerActivity::class.java,
        R.string.calendar_title to MainCalendarFragment::class.java,
        R.string.sleep_well_title to MainSleepFragment::class.java,
        R.string.junk_clean_main_toolbar_title to JunkCleanAutoRemoveActivity::class.java,
        R.string.junk_clean_auto_clean_title to JunkCleanAutoCleanActivity::class.java,
        R.string.smart_locker_promote_title to LockerPromoteActivity::class.java,
        R.string.antivirus_title to AntiVirusScanActivity::class.java,
        R.string.antivirus_content_title to AntivirusContentActivity::class.java,
        R.string.battery_saver_title to BatterySaverScanActivity::class.java,
        R.string.phone_boost_title to PhoneBoostScanActivity::class.java,
        R.string.cpu_cooler_toolbar_title to CpuScanActivity::class.java,
        R.string.call_assistant_title to GuideActivity::class.java,
        R.string.special_clean_main_toolbar_title_qq to SpecialCleanActivity::class.java,
        R.string.special_clean_main_toolbar_title_short_video to SpecialCleanActivity::class.java,
        R.string.wx_clean_main_toolbar_title to SpecialCleanActivity::class.java,
        R.string.wx_clean_content_title to WXCleanContentActivity::class.java,
        R.string.wifi_security_title to WifiSecurityScanActivity::class.java,
        R.string.notification_organizer_guide_title to OrganizerGuideActivity::class.java,
        R.string.download_cleaner_title to DownloadCleanerActivity::class.java,
    )

    /** The special clean's type for each of its entries. */
    private val cleanTypes = mapOf(
        R.string.special_clean_main_toolbar_title_qq to AppJunkTask.CATEGORY_QQ,
        R.string.special_clean_main_toolbar_title_short_video to AppJunkTask.CATEGORY_SHORT_VIDEO,
        R.string.wx_clean_main_toolbar_title to AppJunkTask.CATEGORY_WX,
    )

    /** The call assistant opens its guide until the assistant is turned on, then its home. */
    private fun resolve(screen: Class<*>): Class<*> =
        if (screen == GuideActivity::class.java && CallAssistantSettings.isEnabled()) CallAssistantActivity::class.java else screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The toolbar is looked up in the layout just set, so this call must follow
        // setContentView.
        setSupportActionBar(findViewById(R.id.toolbar))
        // the toggle bar: posted while the notification setting is on
        ToggleManagerUpdateToggle()

        // Buttons are added to this layout in the order of entries.
        val list = findViewById<LinearLayout>(R.id.entries)
        entries.forEach { (title, screen) ->
            list.addView(Button(this).apply {
                setText(title)
                // The checks run in order. A Fragment class is tested first, so it is never
                // started as an activity; replacing by class lets the FragmentManager create it,
                // and back returns to the list. Next comes the junk clean, then any title found in
                // cleanTypes; e.g. the WX title starts SpecialCleanActivity with CATEGORY_WX.
                // resolve runs only in the last branch, at click time, so the assistant's current
                // setting decides between guide and home.
                setOnClickListener {
                    // a mini tool's view is built only when its entry is opened, over this screen
                    @Suppress("UNCHECKED_CAST")
                    if (Fragment::class.java.isAssignableFrom(screen)) supportFragmentManager.beginTransaction()
                        .replace(android.R.id.content, screen as Class<Fragment>, null).addToBackStack(null).commit()
                    else if (screen == JunkCleanAutoRemoveActivity::class.java) CleanActions.startGarbageClean(this@MainActivity)
                    else if (title in cleanTypes) startActivity(Intent(this@MainActivity, screen)
                        .putExtra(SpecialCleanActivity.EXTRA_CLEAN_TYPE, cleanTypes.getValue(title)))
                    else startActivity(Intent(this@MainActivity, resolve(screen)))
                }
            })
        }
    }
}
