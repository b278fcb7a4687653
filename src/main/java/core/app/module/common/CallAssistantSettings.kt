/*
 * Reads and writes the call assistant's data in the call_assistant store: the enabled flag, the
 * block-mode booleans that CallAssistantManager reads, and two stored objects, the black list and
 * the blocked calls. Every list change loads the whole object, edits it in memory and stores it
 * back. Permissions are checked against the activity on each call; nothing is cached.
 */
package core.app.module.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneNumberUtils
import androidx.core.content.ContextCompat
import com.oh.app.cleanmastermodules.callassistant.data.BlackListData
import com.oh.app.cleanmastermodules.callassistant.data.BlockedData

/** The call assistant's on/off switch, the runtime permissions it needs to screen calls, its block modes, the black
 *  list and the blocked calls. */
object CallAssistantSettings {
    /**
     * Three names for the same store name.
     */
    const val prefName = "call_assistant"
    const val PREF_NAME = prefName
    const val PREFS_NAME = prefName
    const val KEY_ENABLED = "enabled"
    const val KEY_TIP = "block_tip"
    const val KEY_UNKNOWN_NUMBER = "block_unknown_number"
    const val KEY_NON_CONTACT = "block_non_contact"
    const val KEY_ALL_NUMBER = "block_all_number"
    const val KEY_PERMISSIONS_ASKED = "permissions_asked"
    const val blackListKey = "black_list"
    const val blockedKey = "blocked_calls"

    /**
     * ANSWER_PHONE_CALLS exists from Android 9, where TelecomManager.endCall needs it, so it is
     * only asked for there.
     */
    private val permissions = listOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.CALL_PHONE
    ) + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) listOf(Manifest.permission.ANSWER_PHONE_CALLS) else emptyList()

    /**
     * Off until turned on.
     */
    fun isEnabled() = PreferenceStore.getStore(prefName).getBoolean(KEY_ENABLED, false)

    fun setEnabled(enabled: Boolean) = PreferenceStore.getStore(prefName).putBoolean(KEY_ENABLED, enabled)

    /** The call assistant is switched on under the setting [key]. */
    fun save(key: String) = PreferenceStore.getStore(prefName).putBoolean(key, true)

    /** The guide ends by turning the assistant on. */
    fun setGuideCompleted(completed: Boolean) = setEnabled(completed)

    /** The permissions not granted yet; asked before ([afterRequest] false) and checked again after the request. */
    @Suppress("UNUSED_PARAMETER")
    fun getMissingPermissions(activity: Activity, afterRequest: Boolean): List<String> =
        permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }

    /** A name's first character that can stand as its avatar. */
    fun isNameInitial(c: Char) = Character.isLetter(c)

    /**
     * Same test as isNameInitial: 'A' and '张' pass, '+' and '7' do not.
     */
    fun isValidInitial(c: Char) = isNameInitial(c)

    fun getBlackListItems(): List<BlackListData.Item> = blackListData().items

    fun blackList(): Iterable<BlackListData.Item> = getBlackListItems()

    /**
     * PhoneNumberUtils.compare tolerates formatting, so the same digits written with dashes or
     * spaces still match.
     */
    fun isBlackListed(number: String) = getBlackListItems().any { PhoneNumberUtils.compare(it.phoneNumber, number) }

    /** Adds the items whose numbers are not in the black list yet. */
    fun addBlackListItems(items: List<BlackListData.Item>) {
        val data = blackListData()
        // Checks run against the growing list, so repeats within items are added once; equality is
        // an exact string match.
        items.forEach { item -> if (data.items.none { it.phoneNumber == item.phoneNumber }) data.items.add(item) }
        PreferenceStore.getStore(prefName).put(blackListKey, data)
    }

    fun saveBlackList(items: List<BlackListData.Item>) = addBlackListItems(items)

    fun block(items: List<BlackListData.Item>) = addBlackListItems(items)

    fun removeBlackListNumbers(numbers: List<String>) {
        val data = blackListData()
        // Removal needs an exact string match, unlike isBlackListed.
        data.items.removeAll { it.phoneNumber in numbers }
        PreferenceStore.getStore(prefName).put(blackListKey, data)
    }

    fun unblock(numbers: List<String>) = removeBlackListNumbers(numbers)

    /** The blocked calls, newest first. */
    fun getBlockedItems(): List<BlockedData.Item> = blockedData().items

    fun addBlockedItem(item: BlockedData.Item) {
        val data = blockedData()
        // Inserted at index 0, so the list stays newest first; nothing caps its length.
        data.items.add(0, item)
        PreferenceStore.getStore(prefName).put(blockedKey, data)
    }

    /**
     * An absent key yields a fresh empty object.
     */
    private fun blackListData() = PreferenceStore.getStore(prefName).get(blackListKey, BlackListData::class.java, BlackListData())!!

    private fun blockedData() = PreferenceStore.getStore(prefName).get(blockedKey, BlockedData::class.java, BlockedData())!!
}
