/*
 * Shows one ignored app as a row with a remove button. The first bind loads the icon and label
 * through the PackageManager on AppIconLoader, caches them in the item, and posts
 * `applyLoadedInfo` to a handler on the Looper of the thread that built the item. Pressing remove
 * slides the row's container left by its own width over 100 ms. When that animation ends,
 * `onRemove` is called with this item and its package name, leaving it to the caller to drop the
 * row. Each bind resets the slide, because the holder may be recycled from a row that was already
 * slid away.
 */
package com.oh.app.cleanmastermodules.setting.item

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.modules.common.AppIconLoader
import com.app.modules.common.CubicBezierInterpolator
import com.app.modules.common.FlexibleItem
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.ExpandableViewHolder

class IgnoreItem(val context: Context, val packageName: String, val onRemove: (IgnoreItem, String) -> Unit) : FlexibleItem<RecyclerView.ViewHolder>() {
    var icon: Drawable? = null
    var label: String? = null
    var isRemoved: Boolean = false

    val handler = Handler()

    override fun getItemLayoutId(): Int {
        return R.layout.item_virus_ignore
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        val viewHolder = holder as ViewHolder
        // The tag ties the recycled view to this item, and `applyLoadedInfo` checks it before
        // writing into the view.
        viewHolder.itemView.tag = this

        // The icon stays null after a failed lookup, so later binds retry the load.
        if (icon == null) {
            // Load the icon and label once, then show them through the handler
            AppIconLoader.execute {
                try {
                    val pm = context.packageManager
                    val appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    icon = appInfo.loadIcon(pm)
                    label = appInfo.loadLabel(pm).toString()
                    handler.post {
                        applyLoadedInfo(viewHolder)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

        // A recycled container may still be offset from an earlier remove animation, so the slide
        // is reset to zero here.
        viewHolder.itemContainer.translationX = 0f
        viewHolder.iconView.setImageDrawable(icon)
        // On a first bind the label is still null, so the title stays empty until
        // `applyLoadedInfo` runs.
        viewHolder.titleView.text = label
        viewHolder.removeButton.setOnClickListener {
            // The target is the negative container width. For example, a 360 px wide container
            // ends at -360, which is fully off the left edge.
            ViewCompat.animate(viewHolder.itemContainer)
                    .translationX(-viewHolder.itemContainer.width.toFloat())
                    .setDuration(100)
                    .setInterpolator(CubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f))
                    .withEndAction {
                        // Runs only after the animation finishes, so the row is already off screen
                        // when the caller removes it.
                        onRemove(this, packageName)
                    }.start()
        }
    }

    /**
     * Runs on the handler's thread after a background load. It writes only if `isRemoved` is false
     * and the holder still shows this item, so it never paints a removed or rebound row.
     */
    private fun applyLoadedInfo(viewHolder: ViewHolder) {
        if (!isRemoved && viewHolder.itemView.tag === this) {
            viewHolder.iconView.setImageDrawable(icon)
            viewHolder.titleView.text = label
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality is identity, so two items for the same package are never equal.
        return this === other
    }

    override fun hashCode(): Int {
        // The hash combines context, package, icon and label with a factor of 31, and each null
        // field adds 0.
        var result = context.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        return result
    }

    class ViewHolder internal constructor(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {
        val titleView: TextView = view.findViewById(R.id.title_text_view)
        val iconView: ImageView = view.findViewById(R.id.icon_image_view)
        val removeButton: Button = view.findViewById(R.id.remove_button)
        val itemContainer: ConstraintLayout = view.findViewById(R.id.item_container)
    }
}
