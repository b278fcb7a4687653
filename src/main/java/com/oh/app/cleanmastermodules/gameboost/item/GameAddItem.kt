/*
 * Renders one selectable app row in a FlexibleAdapter list, showing the package's name and icon
 * from OptPackageManager and a checkbox seeded from isChecked. Tapping the checkbox rewrites the
 * stored game package list in GameListStore: checking adds this package at the front and
 * unchecking removes it. The item itself never changes, so the checkbox's later state lives only
 * in the view and the store.
 */
package com.oh.app.cleanmastermodules.gameboost.item

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import common.app.module.core.FlexibleItem
import common.app.module.core.GameListStore

import com.oh.app.R
import com.oh.app.packagemanager.OptPackageManager

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class GameAddItem(
        val packageName: String, val isChecked: Boolean
) : FlexibleItem<GameAddItem.ViewHolder>() {
    override fun getLayoutRes(): Int {
        return R.layout.item_game_boost_add_item
    }

    override fun createViewHolder(
            view: View,
            adapter: FlexibleAdapter<*>
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(
            adapter: FlexibleAdapter<*>,
            holder: ViewHolder,
            position: Int,
            payloads: List<Any>
    ) {
        holder.appNameLabel.text = OptPackageManager.getAppName(packageName)
        holder.iconImageView.setImageDrawable(OptPackageManager.getAppIcon(packageName))
        holder.checkBox.isChecked = isChecked
        // The listener reads the checkbox after the click has toggled it. Each tap re-reads and
        // rewrites the whole stored string, split on GameListStore.separator. Checking inserts at
        // index 0 without looking for an existing entry, and unchecking removes only the first
        // equal entry.
        holder.checkBox.setOnClickListener {
            if (holder.checkBox.isChecked) {
                val gamePackageNames = GameListStore.storage.getString(GameListStore.gamePackagesKey, "")!!
                        .split(GameListStore.separator).toMutableList()
                gamePackageNames.add(0, packageName)
                GameListStore.storage.putString(GameListStore.gamePackagesKey, gamePackageNames.joinToString())
            } else {
                val gamePackageNames = GameListStore.storage.getString(GameListStore.gamePackagesKey, "")!!
                        .split(GameListStore.separator).toMutableList()
                gamePackageNames.remove(packageName)
                GameListStore.storage.putString(GameListStore.gamePackagesKey, gamePackageNames.joinToString())
            }
        }
    }

    /**
     * Compares identity only, so two items for the same package are never equal to each other.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    class ViewHolder(
            view: View,
            adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(view, adapter, true) {
        /**
         * The three child views are looked up once when the holder is built, so each bind only
         * assigns values.
         */
        val appNameLabel: TextView = view.findViewById(R.id.app_name_label)
        val iconImageView: ImageView = view.findViewById(R.id.icon_image_view)
        val checkBox: CheckBox = view.findViewById(R.id.checkbox)

    }

}
