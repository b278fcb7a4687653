/*
 * Keeps trusted package names in private preferences as one newline-joined string. The string is
 * read again on every call, so each check sees the last save.
 */
package com.app.module.common

import android.content.Context
import com.oh.framework.app.base.BaseApplication

/** The apps the user trusts: the antivirus scan ignores them; the virus ignore list shows them. Kept in preferences. */
object TrustHelper {
    private const val PREFS_NAME = "virus_ignore_list"
    private const val KEY_PACKAGES = "packages"

    private val preferences get() = BaseApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The trusted packages, in the order they were added. */
    fun getTrustedApps(): List<String> = preferences.getString(KEY_PACKAGES, "")!!.split('\n').filter { it.isNotEmpty() }

    fun isTrusted(packageName: String) = getTrustedApps().contains(packageName)

    fun addTrust(packageName: String) {
        // Skips packages already listed, so each name appears once.
        if (!isTrusted(packageName)) save(getTrustedApps() + packageName)
    }

    /**
     * Minus drops only the first match, which is every match since addTrust adds no duplicates.
     */
    fun removeTrust(packageName: String) = save(getTrustedApps() - packageName)

    /**
     * For example, [a, b] is stored as a, newline, b. apply writes in the background.
     */
    private fun save(list: List<String>) = preferences.edit().putString(KEY_PACKAGES, list.joinToString("\n")).apply()
}
