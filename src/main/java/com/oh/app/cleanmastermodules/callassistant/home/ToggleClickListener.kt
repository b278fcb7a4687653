/*
 * Handles a tap on a blocking-mode row: it flips that item's checked flag, asks the fragment's
 * adapter to rebind the row, and saves the new value under the preference key for that position.
 */
package com.oh.app.cleanmastermodules.callassistant.home

import android.view.View
import core.app.modules.common.CallAssistantSettings
import core.app.modules.common.PreferenceStore
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 *
 * Description: 设置Switch回调
 */
class ToggleClickListener(
		        private val list: ArrayList< BlockModeItem> ,
		        private val fragment: BlockModeFragment ,
) : FlexibleAdapter.OnItemClickListener {

	/**
	 * Always returns true. Positions must be 0 to 3 to match the fragment's list order. Example:
	 * tapping position 1 while it is off sets it on and stores true under KEY_UNKNOWN_NUMBER.
	 */
	override fun onItemClick(view: View?, position: Int): Boolean {
		list[position].checked = !list[position].checked
		fragment.adapter.notifyItemChanged(position)

        val checked = list[position].checked

		when (position) {
			0 -> PreferenceStore.get(CallAssistantSettings.PREFS_NAME).putBoolean(
				CallAssistantSettings.KEY_TIP,
				checked
			)
			1 -> PreferenceStore.get(CallAssistantSettings.PREFS_NAME).putBoolean(
				CallAssistantSettings.KEY_UNKNOWN_NUMBER,
				checked
			)
			2 -> PreferenceStore.get(CallAssistantSettings.PREFS_NAME).putBoolean(
				CallAssistantSettings.KEY_NON_CONTACT,
				checked
			)
			3 -> PreferenceStore.get(CallAssistantSettings.PREFS_NAME).putBoolean(
				CallAssistantSettings.KEY_ALL_NUMBER,
				checked
			)
		}

		return true
	}

}
