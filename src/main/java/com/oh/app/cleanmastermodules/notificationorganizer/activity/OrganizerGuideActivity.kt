/*
 * A guide screen that leads the user through granting notification access and then permission to
 * post notifications. Once both are granted and the guide is marked complete, it moves on to
 * OrganizerBlockedActivity. Both grants are given outside this screen, so GuideHandler polls once
 * a second and brings the screen back with a single-top launch when a grant appears. A companion
 * message stops each poll after two minutes: 100 and 101 handle notification access, and 102 and
 * 103 handle posting. onCreate also resets the blocked-notification provider to a single row on a
 * background thread.
 */
package com.oh.app.cleanmastermodules.notificationorganizer.activity

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.oh.app.R
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.BlockedNotificationProvider
import com.oh.app.permission.PermissionDispatcher
import com.oh.app.view.FlashButton
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication
import common.app.module.core.EventLogger
import common.app.module.core.NotificationAccessChecker
import common.app.module.core.StatusBarHelper
import common.app.module.core.StringDecoder
import common.app.module.core.TipPreferences
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class OrganizerGuideActivity : BaseAppCompatActivity() {

    companion object {
        /**
         * The branch depends on which grant is missing. Without notification access it requests
         * access and starts polling. With access but no posting permission it requests posting
         * permission. With both it marks the guide complete and moves on. The click event is
         * logged in every branch.
         */
        private fun onGuideButtonClick(activity: OrganizerGuideActivity, view: View) {
            if (!NotificationAccessChecker.isNotificationAccessGranted(activity)) {
                PermissionDispatcher.requestPermission(activity, PermissionDispatcher.PermissionType.ACCESS_NOTIFICATIONS, null)

                // Pending messages are removed first so repeated taps do not stack parallel polls.
                // Message 100 fires after 1000 ms and 101 after 120000 ms.
                activity.handler.removeMessages(100)
                activity.handler.removeMessages(101)
                activity.handler.sendEmptyMessageDelayed(100, TimeUnit.SECONDS.toMillis(1))
                activity.handler.sendEmptyMessageDelayed(
                    101, TimeUnit.MINUTES.toMillis(2))
            } else if (!NotificationAccessChecker.isPostNotificationGranted(activity)) {

                activity.requestPostNotificationPermission()
            } else {
                TipPreferences.setGuideCompleted(true)
                activity.openBlockedActivity()
            }

            EventLogger.logEvent(
                StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""))
        }

        /**
         * Runs on a plain thread started from onCreate. It deletes every row, because the
         * selection is null, then inserts one row with three string columns and the current time
         * in milliseconds. An insert failure is caught and leaves data null.
         */
        private fun refreshBlockedRecords(organizerGuideActivity: OrganizerGuideActivity) {
            BaseApplication.getContext().contentResolver
                .delete(BlockedNotificationProvider.getContentUri(organizerGuideActivity), null, null)

            val values = ContentValues()
            values.put(StringDecoder.decode(""), StringDecoder.decode(""))
            values.put(StringDecoder.decode(""), StringDecoder.decode(""))
            values.put(StringDecoder.decode(""), StringDecoder.decode(""))
            values.put(StringDecoder.decode(""), System.currentTimeMillis())
            var data: Uri? = null
            try {
                data = BaseApplication.getContext().contentResolver.insert(
                    BlockedNotificationProvider.getContentUri(BaseApplication.getContext()),
                    values)
                "${StringDecoder.decode("")}$data"
            } catch (e: Exception) {
                "${StringDecoder.decode("")}$e"
            }

            if (data != null) {
                ContentUris.parseId(data)
            }
        }
    }

    private val logTag = StringDecoder.decode("")

    init {
        StringDecoder.decode("")
    }

    /**
     * The handler holds the activity only through a WeakReference, so delayed messages do not keep
     * a finished activity in memory.
     */
    private val handler = GuideHandler(this)

    /**
     * Set by message 100 after it brings the screen back. onResume consumes it once to go straight
     * on to the posting-permission request.
     */
    private var awaitingPermission = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organizer_guide)

        val rootView = findViewById<ViewGroup>(R.id.root_view)
        val statusBarHelper = StatusBarHelper.from(this)
        statusBarHelper.immersive()
        statusBarHelper.commit()
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))

        val guideButton = findViewById<FlashButton>(R.id.flash_button)
        guideButton.startFlash()
        guideButton.setOnClickListener { view -> onGuideButtonClick(this@OrganizerGuideActivity, view) }

        StringDecoder.decode("")
        Thread { refreshBlockedRecords(this@OrganizerGuideActivity) }.start()

        EventLogger.logEvent(StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""))
    }

    override fun onDestroy() {
        super.onDestroy()

        // All four message types are removed so that no poll relaunches this screen after it is
        // destroyed.
        handler.removeMessages(100)
        handler.removeMessages(101)

        handler.removeMessages(102)
        handler.removeMessages(103)
    }

    /**
     * The polls launch with FLAG_ACTIVITY_SINGLE_TOP, so an existing top instance receives the
     * intent here instead of a new one being created. The boolean extra set by message 102 sends
     * it straight on.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        val shouldOpenBlocked = intent.getBooleanExtra(StringDecoder.decode(""), false)
        if (shouldOpenBlocked) {
            openBlockedActivity()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        StringDecoder.decode("")

        PermissionDispatcher.onHostResume()

        // Resetting the flag before requesting means the chained request happens once per access
        // grant, not on every resume.
        if (awaitingPermission && !NotificationAccessChecker.isPostNotificationGranted(this)) {
            awaitingPermission = false
            requestPostNotificationPermission()
        }

        // All three conditions must hold. For example, coming back from settings with both grants
        // given but the guide not yet marked complete keeps the user on this screen.
        if (!isFinishing && NotificationAccessChecker.isNotificationAccessGranted(this)
            && NotificationAccessChecker.isPostNotificationGranted(this)
            && TipPreferences.isGuideCompleted()
        ) {
            openBlockedActivity()
            StringDecoder.decode("")
        }
    }

    /**
     * Handle request from guide button or resume.
     */
    private fun requestPostNotificationPermission() {
        // Mirrors the access flow: message 102 polls every 1000 ms and 103 cancels it after 120000
        // ms. Old messages are cleared first so calls from the button and from onResume do not
        // overlap.
        PermissionDispatcher.requestPermission(this, PermissionDispatcher.PermissionType.POST_NOTIFICATION, null)

        handler.removeMessages(102)
        handler.removeMessages(103)
        handler.sendEmptyMessageDelayed(102,
            TimeUnit.SECONDS.toMillis(1))
        handler.sendEmptyMessageDelayed(103,
            TimeUnit.MINUTES.toMillis(2))
    }

    private fun openBlockedActivity() {
        startActivity(Intent(this, OrganizerBlockedActivity::class.java))
        // Finishing removes the guide, so going back from the blocked screen does not return here.
        finish()

        EventLogger.logEventWithParams(StringDecoder.decode(""), null)
    }

    class GuideHandler(activity: OrganizerGuideActivity) : Handler() {
        private val activityRef = WeakReference<OrganizerGuideActivity>(activity)
        private val logTag = StringDecoder.decode("")

        override fun handleMessage(msg: Message?) {
            // If the activity has been collected or msg is null, nothing is rescheduled and the
            // poll stops.
            val activity = activityRef.get() ?: return
            msg ?: return
            when (msg.what) {
                100 -> {
                    // Poll until notification access is granted, then bring this screen back.

                    if (NotificationAccessChecker.isNotificationAccessGranted(activity)) {
                        StringDecoder.decode("")

                        val intent = Intent(activity, OrganizerGuideActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        // Tells the next onResume to ask for posting permission, which chains the
                        // second step without another tap.
                        activity.awaitingPermission = true

                        // The guide is marked complete here only when posting was already allowed;
                        // otherwise message 102 marks it later.
                        if (NotificationAccessChecker.isPostNotificationGranted(activity)) {
                            TipPreferences.setGuideCompleted(true)
                        }
                    } else {
                        // Reschedules itself; the loop ends when access is granted or when message
                        // 101 removes the pending 100.
                        sendEmptyMessageDelayed(100, TimeUnit.SECONDS.toMillis(1))
                    }
                }

                101 -> {
                    // Stop polling for notification access.
                    StringDecoder.decode("")

                    removeMessages(100)
                }

                102 -> {
                    // Poll until posting notifications is allowed, then bring this screen back.

                    if (NotificationAccessChecker.isPostNotificationGranted(activity)) {
                        val intent = Intent(activity, OrganizerGuideActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra(StringDecoder.decode(""), true)
                        activity.startActivity(intent)
                        // Marking completion here lets the relaunched screen pass onResume's check
                        // as well as the extra in onNewIntent.
                        TipPreferences.setGuideCompleted(true)
                    } else {
                        sendEmptyMessageDelayed(102, TimeUnit.SECONDS.toMillis(1))
                    }
                }

                103 -> {
                    // After two minutes without posting permission the poll ends; the user must
                    // tap the button again to restart it.
                    removeMessages(102)
                }
            }
        }

    }

}
