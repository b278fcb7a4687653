package core.app.module.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneNumberUtils
import androidx.core.content.ContextCompat
import com.oh.app.cleanmastermodules.callassistant.data.BlackListData
import com.oh.app.cleanmastermodules.callassistant.data.BlockedData
import common.app.module.core.PreferenceStore

/** The call assistant's settings: whether it is on, its block modes, the black list and the blocked calls. */
object CallAssistantSettings {

    const val PREF_NAME = "call_assistant"
    const val prefName = PREF_NAME
    const val PREFS_NAME = PREF_NAME
    const val KEY_ENABLED = "enabled"
    const val KEY_TIP = "block_tip"
    const val KEY_UNKNOWN_NUMBER = "block_unknown_number"
    const val KEY_NON_CONTACT = "block_non_contact"
    const val KEY_ALL_NUMBER = "block_all_number"
    const val blackListKey = "black_list"
    const val blockedKey = "blocked_calls"

    private val PERMISSIONS = listOfNotNull(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS, if (Build.VERSION.SDK_INT >= 26) Manifest.permission.ANSWER_PHONE_CALLS else null)

    private fun store() = PreferenceStore.get(PREF_NAME)

    @JvmStatic
    fun isEnabled() = store().getBoolean(KEY_ENABLED, false)

    @JvmStatic
    fun setEnabled(enabled: Boolean) = store().putBoolean(KEY_ENABLED, enabled)

    /** The guide ends by turning the assistant on. */
    @JvmStatic
    fun setGuideCompleted(completed: Boolean) = setEnabled(completed)

    /** The permissions the assistant needs to see, block and name calls that are not granted yet. */
    @JvmStatic
    fun getMissingPermissions(activity: Activity, @Suppress("UNUSED_PARAMETER") afterRequest: Boolean): List<String> =
        PERMISSIONS.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }

    /** A name's first character that can stand as its avatar. */
    @JvmStatic
    fun isNameInitial(c: Char) = Character.isLetter(c)

    @JvmStatic
    fun isValidInitial(c: Char) = isNameInitial(c)

    @JvmStatic
    fun getBlackListItems(): List<BlackListData.Item> = blackListData().items

    @JvmStatic
    fun blackList(): Iterable<BlackListData.Item> = getBlackListItems()

    @JvmStatic
    fun isBlackListed(number: String) = getBlackListItems().any { PhoneNumberUtils.compare(it.phoneNumber, number) }

    /** Adds the items whose numbers are not in the black list yet. */
    @JvmStatic
    fun addBlackListItems(items: List<BlackListData.Item>) {
        val data = blackListData()
        items.forEach { item -> if (data.items.none { it.phoneNumber == item.phoneNumber }) data.items.add(item) }
        store().put(blackListKey, data)
    }

    @JvmStatic
    fun saveBlackList(items: List<BlackListData.Item>) = addBlackListItems(items)

    @JvmStatic
    fun block(items: List<BlackListData.Item>) = addBlackListItems(items)

    @JvmStatic
    fun removeBlackListNumbers(numbers: List<String>) {
        val data = blackListData()
        data.items.removeAll { it.phoneNumber in numbers }
        store().put(blackListKey, data)
    }

    @JvmStatic
    fun unblock(numbers: List<String>) = removeBlackListNumbers(numbers)

    /** The blocked calls, newest first. */
    @JvmStatic
    fun getBlockedItems(): List<BlockedData.Item> = blockedData().items

    @JvmStatic
    fun addBlockedItem(item: BlockedData.Item) {
        val data = blockedData()
        data.items.add(0, item)
        store().put(blockedKey, data)
    }

    private fun blackListData() = store().get(blackListKey, BlackListData::class.java, BlackListData())!!

    private fun blockedData() = store().get(blockedKey, BlockedData::class.java, BlockedData())!!
}
