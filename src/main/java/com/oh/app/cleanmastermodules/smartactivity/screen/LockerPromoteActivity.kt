/*
 * Activity that promotes the locker feature with a Lottie animation and a flashing button that
 * leads the user to grant missing permissions. A click checks the background-start-activity
 * permission, then the system-alert-window permission, queues a PendingPermission for the first
 * one found denied and dispatches it. If neither is denied, it shows a toast and finishes. After a
 * dispatch, onResume runs pendingAction, which dispatches the next queued request or, once the
 * queue is empty, shows the toast and finishes. The lambda given to a PendingPermission relaunches
 * this activity when a recheck finds the permission granted. onDestroy drops the action and
 * cancels request timers.
 */
package com.oh.app.cleanmastermodules.smartactivity.screen

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.app.module.core.EventLogger
import com.app.module.core.PendingPermission
import com.app.module.core.StatusBarHelper
import com.app.module.core.StringDecoder
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.oh.app.permission.PermissionDispatcher
import com.oh.app.view.FlashButton
import com.oh.framework.app.base.BaseAppCompatActivity

class LockerPromoteActivity: BaseAppCompatActivity() {
    /**
     * Holds at most one entry per click, because the loop breaks after queuing the first denied
     * permission.
     */
    private val pendingRequests = mutableListOf<PendingPermission>()
    /**
     * Null until a request has been dispatched, so onResume does nothing on the first launch.
     */
    private var pendingAction: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_locker_promote)
        StatusBarHelper.forActivity(this).apply {
            update()
            setup()
        }
        findViewById<View>(R.id.root_view).run {
            // Top padding equals the status bar height, which keeps the content below the status
            // bar.
            setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        }
        findViewById<View>(R.id.close_image_view).setOnClickListener(this::onCloseClick)
        findViewById<LottieAnimationView>(R.id.animation_view).run {
            setAnimation(StringDecoder.decode(""))
            imageAssetsFolder = StringDecoder.decode("")
            playAnimation()
        }
        findViewById<FlashButton>(R.id.ok_button).run {
            startFlash()
            setOnClickListener(this@LockerPromoteActivity::onPermissionButtonClick)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the action first keeps it from running after destruction.
        pendingAction = null
        clearPendingRequests()
    }

    override fun onResume() {
        super.onResume()
        pendingAction?.run()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onPermissionButtonClick(view: View) {
        // Cancels timers from an earlier click so repeated clicks do not stack requests.
        clearPendingRequests()
        // Order matters: background start is checked first, and only the first denied permission
        // in this order is queued.
        for (permissionType in arrayOf(
            PermissionDispatcher.PermissionType.BACKGROUND_START_ACTIVITY,
            PermissionDispatcher.PermissionType.SYSTEM_ALERT_WINDOW)) {
            if (PermissionDispatcher.checkPermission(this, permissionType) ==
                PermissionDispatcher.PermissionResult.DENIED) {
                pendingRequests += PendingPermission(permissionType) {
                    if (PermissionDispatcher.checkPermission(this, permissionType) ==
                        PermissionDispatcher.PermissionResult.GRANTED) {
                        restartActivity()
                        // Log the grant according to the permission's position in the enum
                        when (permissionType.ordinal) {
                            4 -> {
                                EventLogger.logEvent(StringDecoder.decode(""), null)
                            }
                            7 -> {
                                EventLogger.logEvent(StringDecoder.decode(""), null)
                            }
                        }
                        // The lambda returns true only when the recheck finds the permission
                        // granted, and false otherwise.
                        true
                    } else {
                        false
                    }
                }
                break
            }
        }
        // Short-circuits: with an empty queue, nothing is dispatched. Trace: if both permissions
        // are granted, the queue stays empty, so the toast shows and the activity finishes.
        if (pendingRequests.isEmpty() || !handleNextPendingRequest()) {
            Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            finish()
        } else {
            // Trace: if background start is denied, it is queued and dispatched and this action is
            // set. On return, the queue is empty, so the toast shows and the activity finishes.
            pendingAction = Runnable(::finishIfNoPendingRequests)
        }
    }

    private fun finishIfNoPendingRequests() {
        if (!handleNextPendingRequest()) {
            Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun restartActivity() {
        val intent = Intent(this, LockerPromoteActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /**
     * Removes the head of the queue before dispatching it. Returns true once something was
     * dispatched and false on an empty queue.
     */
    private fun handleNextPendingRequest(): Boolean {
        if (pendingRequests.isEmpty()) {
            return false
        }
        val pendingPermission = pendingRequests.removeAt(0)
        PermissionDispatcher.dispatch(
            this,
            pendingPermission.type,
            null)
        pendingPermission.complete()
        return true
    }

    private fun clearPendingRequests() {
        for (pendingRequest in pendingRequests) {
            // Each timer is cancelled and its reference nulled before the list is cleared, so no
            // timer outlives its request.
            pendingRequest.timer?.cancel()
            pendingRequest.timer = null
        }
        pendingRequests.clear()
    }
}
