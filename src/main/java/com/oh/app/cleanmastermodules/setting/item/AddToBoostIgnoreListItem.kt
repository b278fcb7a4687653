/*
 * Shows one installed app as a checkable row, with its icon, its label and a checkbox. The first
 * bind of an item starts a background lookup of the icon and label through the PackageManager on
 * AppIconLoader. The result is cached in the item's fields and posted to `handler`, which belongs
 * to the Looper of the thread that built the item. The posted update only touches the views if the
 * item is not cancelled and the holder's tag still points at this item. The checkbox toggles the
 * `checked` field, and every bind copies that field back into the checkbox.
 */
package com.oh.app.cleanmastermodules.setting.item

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.modules.common.AppIconLoader
import com.app.modules.common.FlexibleItem
import com.oh.app.R
import com.oh.app.view.CheckBoxLargeView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.ExpandableViewHolder

class AddToBoostIgnoreListItem(val context: Context, val packageName: String) : FlexibleItem<RecyclerView.ViewHolder>() {
    var checked = false
    var icon: Drawable? = null
    var appLabel: String? = null

    var cancelled: Boolean = false
    val handler = Handler()

    override fun getItemLayoutId(): Int {
        return R.layout.item_add_to_boost_ignore
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        val viewHolder = holder as ViewHolder
        // The tag records which item a recycled view currently shows, and the posted update
        // compares it by identity.
        viewHolder.itemView.tag = this
        // A null icon means nothing has been cached yet. A failed lookup leaves the icon null, so
        // the next bind tries again.
        if (icon == null) {
            // Load the icon and label once, then show them through the handler
            AppIconLoader.execute {
                // Setting `cancelled` before the task runs skips the package lookup entirely.
                if (cancelled) {
                    return@execute
                }
                try {
                    val pm = context.packageManager
                    val appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    icon = appInfo.loadIcon(pm)
                    appLabel = appInfo.loadLabel(pm).toString()
                    handler.post {
                        // If the holder was rebound to another item before this runs, the tag
                        // differs and that row's views are left alone.
                        if (!cancelled && viewHolder.itemView.tag === this) {
                            viewHolder.iconView.setImageDrawable(icon)
                            viewHolder.titleView.text = appLabel
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        // These are the cached values, which are null on a first bind, so the row stays blank
        // until the posted update arrives.
        viewHolder.iconView.setImageDrawable(icon)
        viewHolder.titleView.text = appLabel

        viewHolder.checkBox.isChecked = checked
        // The click flips only the item's field, and the next bind copies it back to the checkbox.
        viewHolder.checkBox.setOnClickListener {
            checked = !checked
        }
    }

    /**
     * Equality is identity, so two items for the same package are never equal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        // The hash mixes context, package and label with the usual factor of 31, and a null label
        // adds 0.
        var result = context.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + (appLabel?.hashCode() ?: 0)
        return result
    }

    class ViewHolder internal constructor(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {
        val titleView: TextView = view.findViewById(R.id.title_text_view)
        val iconView: ImageView = view.findViewById(R.id.icon_image_view)
        val checkBox: CheckBoxLargeView = view.findViewById(R.id.checkbox)
    }
}
