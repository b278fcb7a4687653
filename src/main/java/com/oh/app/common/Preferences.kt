package com.oh.app.common

import android.content.Context
import android.content.SharedPreferences
import com.oh.framework.app.base.BaseApplication

/** A named preferences file of the app; each put is written at once. */
class Preferences(private val name: String) {

    private val sharedPreferences: SharedPreferences
        get() = BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sharedPreferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    fun getString(key: String, defaultValue: String?): String? = sharedPreferences.getString(key, defaultValue)

    fun putString(key: String, value: String) = sharedPreferences.edit().putString(key, value).apply()
}
