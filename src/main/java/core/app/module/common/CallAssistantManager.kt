/*
 * Keeps one call's number, direction and start time across telephony broadcasts, plus the previous
 * state so it can detect transitions. On a new ring it records the call and, if the assistant is
 * on and shouldBlock agrees, ends the call. Only a successful end leads to onBlocked, which stores
 * the call and may post a tip. Whenever a call returns to idle with the assistant on, showReport
 * opens CallReportActivity with what was recorded.
 */
package core.app.module.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.cleanmastermodules.callassistant.blocked.BlockHistoryActivity
import com.oh.app.cleanmastermodules.callassistant.data.BlockedData
import com.oh.app.cleanmastermodules.callassistant.report.CallReportActivity
import com.oh.framework.app.base.BaseApplication
import common.app.module.core.PreferenceStore

/**
 * Follows the phone's call state (0 idle, 1 ringing, 2 off hook) while the assistant is on: ends the incoming
 * calls that the black list or the block modes refuse and records them, and when a call is over opens its report.
 */
object CallAssistantManager {

    /**
     * A fixed notification id, so each new blocked-call tip replaces the one before.
     */
    private const val TIP_CHANNEL = "call_assistant_block_tip"
    private const val TIP_ID = 13001

    /**
     * Shared between broadcasts, so onCallStateChanged must see every state change in order; each
     * branch compares with the state before it, and lastState is updated last.
     */
    private var lastState = TelephonyManager.CALL_STATE_IDLE
    private var phoneNumber = ""
    private var callTime = 0L
    private var incoming = false

    @JvmStatic
    fun onCallStateChanged(state: Int, phoneNumber: String) {
        val context = BaseApplication.getContext()
        val enabled = CallAssistantSettings.isEnabled()
        // For example, idle then ringing with an empty number starts the call. The next ringing
        // broadcast carries the number and passes again because the stored number is empty, so the
        // block check then runs on the real number.
        if (state == TelephonyManager.CALL_STATE_RINGING && (lastState != TelephonyManager.CALL_STATE_RINGING || this.phoneNumber.isEmpty())) {
            // a new incoming call, or the repeated broadcast that brings its number
            startCall(phoneNumber, true)
            // Blocking is checked only with the assistant on, and onBlocked runs only when endCall
            // reports success.
            if (enabled && shouldBlock(context, phoneNumber) && endCall(context)) {
                onBlocked(context, phoneNumber)
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && lastState == TelephonyManager.CALL_STATE_IDLE) {
            // Idle to off hook is an outgoing call; ringing to off hook, an answered call, keeps
            // the incoming flag and the ring time.
            startCall(phoneNumber, false)
        } else if (state == TelephonyManager.CALL_STATE_IDLE && lastState != TelephonyManager.CALL_STATE_IDLE && enabled) {
            // Any call that ends, including one the assistant ended, opens the report.
            showReport(context)
        }
        lastState = state
    }

    private fun startCall(phoneNumber: String, incoming: Boolean) {
        this.phoneNumber = phoneNumber
        this.incoming = incoming
        callTime = System.currentTimeMillis()
    }

    /** Every call in the all-numbers mode; else black-listed numbers, hidden ones and those of no contact as set. */
    private fun shouldBlock(context: Context, phoneNumber: String): Boolean {
        val prefs = PreferenceStore.get(CallAssistantSettings.PREF_NAME)
        // && binds tighter than ||, so the last case needs a number, the non-contact setting, the
        // contacts permission and no matching contact, all together.
        return prefs.getBoolean(CallAssistantSettings.KEY_ALL_NUMBER, false)
                || phoneNumber.isNotEmpty() && CallAssistantSettings.isBlackListed(phoneNumber)
                || phoneNumber.isEmpty() && prefs.getBoolean(CallAssistantSettings.KEY_UNKNOWN_NUMBER, false)
                || phoneNumber.isNotEmpty() && prefs.getBoolean(CallAssistantSettings.KEY_NON_CONTACT, false)
                && granted(context, Manifest.permission.READ_CONTACTS) && contactName(context, phoneNumber) == null
    }

    @SuppressLint("MissingPermission")
    private fun endCall(context: Context): Boolean = try {
        // From Android 9 TelecomManager.endCall ends the call; before that, the hidden
        // getITelephony is reached by reflection. Any exception, a missing permission included,
        // gives false, so the call is neither recorded nor announced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager).endCall()
        } else {
            val telephony = TelephonyManager::class.java.getDeclaredMethod("getITelephony")
                .apply { isAccessible = true }.invoke(context.getSystemService(Context.TELEPHONY_SERVICE))!!
            telephony.javaClass.getMethod("endCall").invoke(telephony) as Boolean
        }
    } catch (e: Exception) {
        false
    }

    private fun onBlocked(context: Context, phoneNumber: String) {
        val name = contactName(context, phoneNumber) ?: ""
        // callTime is the ring time that startCall set just before.
        CallAssistantSettings.addBlockedItem(BlockedData.Item(phoneNumber, name, callTime))
        // The tip is on unless turned off.
        if (!PreferenceStore.get(CallAssistantSettings.PREF_NAME).getBoolean(CallAssistantSettings.KEY_TIP, true)) {
            return
        }
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it.
            manager.createNotificationChannel(NotificationChannel(TIP_CHANNEL,
                context.getString(R.string.call_assistant_strategy_block_tip_title), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        val history = PendingIntent.getActivity(context, 0, Intent(context, BlockHistoryActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        manager.notify(TIP_ID, NotificationCompat.Builder(context, TIP_CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.call_assistant_blocked_tip, name.ifEmpty { phoneNumber }))
            .setContentIntent(history)
            .setAutoCancel(true)
            .build())
    }

    private fun showReport(context: Context) {
        // NEW_TASK is needed because the application context is not an activity. The blocked extra
        // says whether the number is on the black list now, not whether this call was ended.
        context.startActivity(Intent(context, CallReportActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(CallReportActivity.EXTRA_NAME, contactName(context, phoneNumber) ?: "")
            .putExtra(CallReportActivity.EXTRA_PHONE_NUMBER, phoneNumber)
            .putExtra(CallReportActivity.EXTRA_CALL_TIME, callTime)
            .putExtra(CallReportActivity.EXTRA_IS_INCOMING, incoming)
            .putExtra(CallReportActivity.EXTRA_IS_BLOCKED, CallAssistantSettings.isBlackListed(phoneNumber)))
    }

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** The contact name of [phoneNumber], if the contacts may be read and hold it. */
    private fun contactName(context: Context, phoneNumber: String): String? {
        if (phoneNumber.isEmpty() || !granted(context, Manifest.permission.READ_CONTACTS)) {
            return null
        }
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
        // PhoneLookup matches the number across formats; a null cursor or no row gives null, and
        // use closes the cursor.
        return context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }
}
