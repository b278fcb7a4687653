/*
 * Shows one installed app as a selectable list row with its label, total size, icon and checkbox.
 * When icon is still null at bind time, bindViewHolder starts an AppIconLoader job. It reads the
 * app's icon and label from PackageManager and posts updateViews to the item's handler.
 * updateViews touches the holder only if its tag is still this item and released is false, so a
 * recycled or released row is left alone. Checkbox taps flip checked and call
 * checkListener.refresh.
 */
package com.oh.app.cleanmastermodules.appmanager.appinfo

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import common.app.misc.core.AppIconLoader
import common.app.misc.core.FileSizeFormatter
import common.app.misc.core.FlexibleItem
import common.app.misc.core.MenuItemHelper
import common.app.misc.core.Refreshable
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class AppInfoItem(val context: Context, val packageName: String, var label: String, var totalSize: Long) : FlexibleItem() {

    var icon: Drawable? = null
    var checkListener: Refreshable? = null
    var checked: Boolean = false
    var released: Boolean = false
    /**
     * Posts to the looper of the thread that built the item.
     */
    val handler = Handler()

    override fun getItemLayoutId(): Int {
        return R.layout.app_manager_app_info_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, viewHolder: RecyclerView.ViewHolder,
                                position: Int, payloads: MutableList<Any?>) {
        val holder: ViewHolder = viewHolder as ViewHolder
        // The tag lets updateViews tell whether this holder still shows this item.
        holder.itemView.tag = this

        holder.titleView.text = label
        // Example: a totalSize of 0 or less shows an empty subtitle rather than a formatted zero.
        if (totalSize > 0) holder.subtitleView.text = FileSizeFormatter
                .format(totalSize, true) else holder.subtitleView.text = ""

        // icon doubles as the loaded flag. If the package is not found, icon stays null and each
        // later bind tries again.
        if (icon == null) {
            // Load the installed app's icon and label, then refresh the views through the handler.
            AppIconLoader.load {
                if (!released) {
                    try {
                        val packageManager = context.packageManager
                        val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        icon = applicationInfo.loadIcon(packageManager)
                        // Replaces the label passed to the constructor with the one PackageManager
                        // reports. The post happens only when the lookup succeeds.
                        label = applicationInfo.loadLabel(packageManager).toString()
                        handler.post { updateViews(this, holder) }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        holder.iconView.setImageDrawable(icon)
        // State 0 is used for checked and 1 for unchecked, the same as in onCheckClicked.
        holder.checkBox.setState(if (checked) 0 else 1)
        holder.checkboxContainer.setOnClickListener { onCheckClicked(this, holder, it) }
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false){
        val iconView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
        val titleView: TextView = view.findViewById(R.id.title_label)
        val subtitleView: TextView = view.findViewById(R.id.subtitle_label)
        val checkBox: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)
    }

    companion object {

        private fun onCheckClicked(item: AppInfoItem, holder: ViewHolder, view: View) {
            item.checked = !item.checked
            holder.checkBox.setState(if (item.checked) 0 else 1)
            item.checkListener?.refresh()
        }

        /**
         * Redraws only the icon and title. The subtitle and checkbox come from the next bind.
         */
        private fun updateViews(item: AppInfoItem, holder: ViewHolder) {
            if (!item.released && holder.itemView.tag === item) {
                holder.iconView.setImageDrawable(item.icon)
                holder.titleView.text = item.label
            }
        }

    }

    /**
     * Identity equality, so two items for the same package stay distinct.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    /**
     * Mixes every field into a running value, multiplying by 31 at each step. label, icon and
     * checked are mutable, so the result changes with them.
     */
    override fun hashCode(): Int {
        var result = context.hashCode() * 31
        result = MenuItemHelper.combineHash(packageName, result, 31)
        result = MenuItemHelper.combineHash(label, result, 31)
        result = (totalSize.hashCode() + result) * 31
        result = (result + (checkListener?.hashCode() ?: 0)) * 31
        result = (result + (icon?.hashCode() ?: 0)) * 31
        result = (checked.hashCode() + result) * 31
        return handler.hashCode() + result
    }

}
