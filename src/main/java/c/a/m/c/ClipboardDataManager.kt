/*
 * Keeps the clipboard history as a JSON array of time and content in shared preferences. The
 * consent switch is read from a PreferenceStore of the same name. Only refreshData adds entries,
 * and getData rebuilds the list from JSON on every call. remove drops entries, and
 * clearLastContent forgets the last text taken.
 */
package c.a.m.c

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import com.oh.app.cleanmastermodules.clipboard.data.ClipboardInfo
import com.oh.app.cleanmastermodules.clipboard.data.ClipboardItemInfo
import com.oh.framework.app.base.BaseApplication
import core.app.module.common.PreferenceStore
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The clipboard history: once the user agreed ([isOpened]), each new text found on the system clipboard when the
 * clipboard screen gets focus is kept, newest first, with the time it was found.
 */
object ClipboardDataManager {
    private const val PREFS_NAME = "clipboard"
    private const val KEY_HISTORY = "history"
    private const val KEY_LAST_CONTENT = "last_content"
    const val SETTING_KEY = "enabled"

    val prefs: PreferenceStore
        get() = PreferenceStore.getStore(PREFS_NAME)

    val isOpened: Boolean
        get() = prefs.getBoolean(SETTING_KEY, false)

    private val preferences get() = BaseApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val clipboard get() = BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /** The last text taken from the system clipboard. */
    val lastContent: String?
        get() = preferences.getString(KEY_LAST_CONTENT, null)

    /** Keeps the text the system clipboard holds now, if it is new, then calls [onRefreshed]; nothing before consent. */
    fun refreshData(onRefreshed: () -> Unit) {
        if (!isOpened) return
        // Only the first clip item counts. An empty clip, or an item that is not text, gives null
        // and nothing is saved.
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()
        // Only a repeat of the last text is skipped. If the clipboard holds A, then B, then A, the
        // history keeps three entries, newest first.
        if (!text.isNullOrEmpty() && text != lastContent) {
            save(listOf(ClipboardItemInfo(System.currentTimeMillis(), text)) + getData().items!!)
            preferences.edit().putString(KEY_LAST_CONTENT, text).apply()
        }
        // Called whether or not text was added, but never before consent.
        onRefreshed()
    }

    fun getData(): ClipboardInfo {
        // A missing history reads as an empty array. An entry without time makes getLong throw
        // JSONException, and one without content reads as an empty string.
        val array = JSONArray(preferences.getString(KEY_HISTORY, "[]"))
        return ClipboardInfo(ArrayList((0 until array.length()).map {
            val item = array.getJSONObject(it)
            ClipboardItemInfo(item.getLong("time"), item.optString("content"))
        }))
    }

    fun remove(info: ClipboardItemInfo) {
        // Drops every entry equal to info by ClipboardItemInfo's own equality, then rewrites the
        // whole history.
        save(getData().items!!.filter { it != info })
    }

    /** The text deleted was the one on the system clipboard: it is cleared there too. */
    fun clearLastContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.clearPrimaryClip()
        } else {
            // Before API 28 there is no clearPrimaryClip, so an empty text clip replaces the old
            // one. refreshData ignores empty text.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
        }
        // Once the last text is forgotten, the same text copied again is kept as a new entry.
        preferences.edit().remove(KEY_LAST_CONTENT).apply()
    }

    /**
     * A new formatter is made on each call, because a SimpleDateFormat keeps internal state and
     * one instance shared across threads can mix up results. It uses the device's locale and time
     * zone.
     */
    fun formatTime(timestamp: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))

    private fun save(items: List<ClipboardItemInfo>) {
        val array = JSONArray()
        items.forEach { array.put(JSONObject().put("time", it.timestamp).put("content", it.content)) }
        preferences.edit().putString(KEY_HISTORY, array.toString()).apply()
    }
}
