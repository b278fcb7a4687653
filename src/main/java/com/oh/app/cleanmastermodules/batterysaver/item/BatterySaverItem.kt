/*
 * Defines one app row of the battery saver list, built in one of two layouts chosen by type: 0 for
 * an app advised to close, 1 for a running app. Binding fills in the icon and name from
 * OptPackageManager and sets the checkbox from checked. A checkbox click flips checked and calls
 * onCheckedChanged. BatterySaverHeader reads checked and packageName from these rows.
 */
package com.oh.app.cleanmastermodules.batterysaver.item

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import c.a.m.c.FlexibleItem

import com.oh.app.R
import com.oh.app.packagemanager.OptPackageManager
import com.oh.app.view.CheckBoxLargeView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class BatterySaverItem (
        private val type: Int,
        private val context: Context,
        val packageName: String,
        var checked: Boolean,
        private val onCheckedChanged: () -> Unit
) : FlexibleItem<BatterySaverItem.ViewHolder>() {

    /**
     * Hashes on context and package name, while equals below stays identity-based.
     */
    override fun hashCode(): Int {
        return context.hashCode() * 31 + packageName.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    /**
     * Any type other than 0 gets the running-app layout.
     */
    override fun getLayoutRes(): Int {
        // 0: app advised to close, 1: running app
        if (type == 0) {
            return R.layout.item_battery_saver_advice_close_app
        } else {
            return R.layout.item_battery_saver_advice_running_app
        }
    }

    /**
     * Returning type as the view type keeps the two layouts in separate recycling pools, so a
     * holder is only rebound to a row that uses its layout.
     */
    override fun getItemViewType(): Int {
        return type
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder =
            ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        holder.apply {
            // Each layout holds only one set of views, so lookups for the other set are null and
            // the !! relies on type matching the inflated layout. The app name falls back to the
            // package name when none is found.
            if (type == 0) {
                iconView?.setImageDrawable(OptPackageManager.getIcon(packageName))
                closeAppNameView!!.text = OptPackageManager.getAppName(packageName) ?: packageName
                closeCheckbox!!.isChecked = checked
                closeCheckbox.setOnClickListener(clickListener)
            }
            if (type == 1) {
                runningIconView?.setImageDrawable(OptPackageManager.getIcon(packageName))
                runningAppNameView!!.text = OptPackageManager.getAppName(packageName) ?: packageName
                runningCheckbox!!.isChecked = checked
                runningCheckbox.setOnClickListener(clickListener)
            }
        }
    }

    /**
     * Created once per item, so every bind reuses the same listener.
     */
    private val clickListener = View.OnClickListener { view ->
        toggleChecked(this, view)
    }

    class ViewHolder (view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        /**
         * Nullable because findViewById returns null for ids the inflated layout lacks.
         */
        val iconView: ImageView? = view.findViewById(R.id.advice_close_icon_image_view)
        val closeAppNameView: TextView? = view.findViewById(R.id.advice_close_app_name_title)
        val closeCheckbox: CheckBoxLargeView? = view.findViewById(R.id.advice_close_checkbox)
        val runningAppNameView: TextView? = view.findViewById(R.id.advice_running_app_name_title)
        val runningIconView: AppCompatImageView? = view.findViewById(R.id.advice_running_icon_image_view)
        val runningCheckbox: CheckBoxLargeView? = view.findViewById(R.id.advice_running_checkbox)
    }

    companion object {
        private fun toggleChecked(item: BatterySaverItem, view: View) {
            // Only the model and the callback change; the checkbox view itself is not updated
            // here.
            item.checked = !item.checked
            item.onCheckedChanged()
        }
    }
}
