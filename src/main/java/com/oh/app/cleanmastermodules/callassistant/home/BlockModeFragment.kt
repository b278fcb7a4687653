/*
 * Shows four blocking-mode switches in a list. Each BlockModeItem gets its title and subtitle
 * strings and a checked state read from the call-assistant preferences, and the list goes to a
 * FlexibleAdapter. Taps go to a ToggleClickListener that holds the same list and this fragment. It
 * flips the item, refreshes the row through adapter and writes the new value to the preference key
 * for that row. The order of items in the list therefore decides which key each one reads and
 * writes.
 */
package com.oh.app.cleanmastermodules.callassistant.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import core.app.modules.common.CallAssistantSettings
import core.app.modules.common.PreferenceStore
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

/**
 * Description: 拦截模式设置
 */
class BlockModeFragment : Fragment() {

	/**
	 * Set in onAttach by casting the host context, so the fragment must be attached to a
	 * BaseAppCompatActivity; any other host throws a ClassCastException.
	 */
	lateinit var baseActivity: BaseAppCompatActivity

	/**
	 * Assigned in onCreateView before the click listener is added, and read by ToggleClickListener
	 * to refresh a toggled row.
	 */
	lateinit var adapter: FlexibleAdapter<BlockModeItem>

	override fun onAttach(context: Context) {
		super.onAttach(context)

		baseActivity = context as BaseAppCompatActivity
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val contentView: View =
			inflater.inflate(R.layout.call_assistant_fragment_block_mode, container, false)

		val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view)
		recyclerView.layoutManager = SmoothScrollLinearLayoutManager(baseActivity)

        // Order matters: positions 0 to 3 here must match the when branches below and the ones in
        // ToggleClickListener.
        val list = ArrayList< BlockModeItem> ()
        val tipItem = BlockModeItem(this.getString(R.string.call_assistant_strategy_block_tip_title), this.getString(R.string.call_assistant_strategy_block_tip_subtitle))

        list.add(tipItem)
        val unknownItem = BlockModeItem(this.getString(R.string.call_assistant_strategy_block_unknown_title), this.getString(R.string.call_assistant_strategy_unknown_number_subtitle))

        list.add(unknownItem)
        val nonContactItem = BlockModeItem(this.getString(R.string.call_assistant_strategy_not_contact_title), this.getString(R.string.call_assistant_strategy_non_contact_subtitle))

        list.add(nonContactItem)
        val allNumberItem = BlockModeItem(this.getString(R.string.call_assistant_strategy_all_number_title), this.getString(R.string.call_assistant_strategy_all_number_subtitle))

        list.add(allNumberItem)

		// Only the tip switch defaults to on. For example, with no saved values the rows start as
		// on, off, off, off.
		for (index: Int in 0 until list.size) {
            val item = list.get(index)
            when (index) {
                0 -> item.checked =
                    (PreferenceStore.get(CallAssistantSettings.PREFS_NAME).getBoolean(CallAssistantSettings.KEY_TIP,
                        true))
				1 -> item.checked =
                    (PreferenceStore.get(CallAssistantSettings.PREFS_NAME).getBoolean(CallAssistantSettings.KEY_UNKNOWN_NUMBER,
                        false))
				2 -> item.checked =
                    (PreferenceStore.get(CallAssistantSettings.PREFS_NAME).getBoolean(CallAssistantSettings.KEY_NON_CONTACT,
                        false))
				3 -> item.checked =
                    (PreferenceStore.get(CallAssistantSettings.PREFS_NAME).getBoolean(CallAssistantSettings.KEY_ALL_NUMBER,
                        false))
			}
		}
        adapter = FlexibleAdapter(list, null, false)
        recyclerView.adapter = adapter

		// The listener gets the same list and items the adapter was built from, so flipping an
		// item's flag changes what the row shows on its next bind.
		adapter.addListener(ToggleClickListener(list, this))

		return contentView
	}

}
