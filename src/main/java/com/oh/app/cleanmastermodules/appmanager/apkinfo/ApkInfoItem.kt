/*
 * Shows one APK archive file as a selectable list row with its file name, size, version label and
 * icon. While packageName is still null, bindViewHolder starts an AppIconLoader job that parses
 * the archive, fills packageName, icon and versionText, and posts updateViews to the item's
 * handler. updateViews redraws the holder only if it still shows this item and the item is not
 * released. Tapping the checkbox container flips selected and calls checkListener.refresh.
 */
package com.oh.app.cleanmastermodules.appmanager.apkinfo

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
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
import java.io.File

class ApkInfoItem(val context: Context, val apkPath: String, val size: Long, val lastModified: Long) : FlexibleItem() {

    var packageName: String? = null
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the item; load results reach the views through it.
     */
    val handler = Handler()
    var fileName: String? = File(apkPath).name
    var versionText: String? = null
    var icon: Drawable? = null
    var selected: Boolean = false
    /**
     * When true, a pending load does no work and updateViews leaves the holder alone; nothing in
     * this class sets it.
     */
    var released: Boolean = false
    var checkListener: Refreshable? = null
    var hideBottomLine: Boolean = false

    override fun getItemLayoutId(): Int {
        return R.layout.app_manager_apk_info_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, viewHolder: RecyclerView.ViewHolder,
                                position: Int, payloads: MutableList<Any?>) {
        val holder: ViewHolder = viewHolder as ViewHolder
        // The tag records which item the holder currently shows, so updateViews can compare it by
        // identity and drop stale results.
        holder.itemView.tag = this

        // packageName doubles as the loaded flag. If getPackageArchiveInfo returns null it stays
        // null, so every later bind starts the load again.
        if (packageName == null) {
            // Read the archive's package details and icon, then refresh the views through the handler.
            AppIconLoader.load {
                if (!released) {
                    val packageManager = context.packageManager
                    packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)?.let {
                        packageName = it.packageName
                        val appInfo = it.applicationInfo
                        // Pointing both source dirs at the archive lets loadIcon read resources
                        // from the uninstalled file.
                        appInfo.sourceDir = apkPath
                        appInfo.publicSourceDir = apkPath
                        icon = appInfo.loadIcon(packageManager)
                        // -1 stands for not installed: getPackageInfo throws for an unknown
                        // package, and the catch leaves the value at -1.
                        var currentVersion = -1
                        try {
                            packageName?.apply {
                                currentVersion = packageManager.getPackageInfo(this,
                                    PackageManager.GET_META_DATA).versionCode
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Example: an archive versionCode of 5 against an installed 7 gives the
                        // old string. With nothing installed, 5 > -1 gives the new string. An
                        // equal code also counts as old.
                        versionText = if (it.versionCode <= currentVersion) {
                            context.getString(R.string.app_manager_apk_info_version_old, it.versionName)
                        } else {
                            context.getString(R.string.app_manager_apk_info_version_new, it.versionName)
                        }
                    }
                    // Falls back to the default launcher drawable when the archive could not be
                    // parsed or loadIcon gave nothing.
                    if (icon == null) {
                        icon = ContextCompat.getDrawable(context, R.drawable.default_app_launcher)
                    }
                    // Posted even when parsing failed, so the fallback icon still reaches the row.
                    handler.post {
                        updateViews(this, holder)
                    }
                }
            }
        }

        holder.iconView.setImageDrawable(icon)
        holder.titleView.text = fileName
        holder.subtitleView.text = versionText
        holder.sizeView.text = FileSizeFormatter.format(size, true)
        // State 0 is used for a selected row and 1 for an unselected one, the same as in
        // onCheckClicked.
        holder.checkBox.setState(if (selected) 0
        else 1)
        holder.checkboxContainer.setOnClickListener { onCheckClicked(this, holder, it) }
        if (hideBottomLine) {
            holder.bottomLine.visibility = View.INVISIBLE
        } else {
            holder.bottomLine.visibility = View.VISIBLE
        }
    }

    /**
     * Identity equality, so two items for the same path are still distinct rows.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    /**
     * Folds each field into a running value, multiplying by 31 at each step. Mutable fields such
     * as selected and icon take part, so the result changes as they change.
     */
    override fun hashCode(): Int {
        var result = context.hashCode() * 31
        result = MenuItemHelper.combineHash(apkPath, result, 31)
        result = (size.hashCode() + result) * 31
        result = (lastModified.hashCode() + result) * 31
        result = (result + (checkListener?.hashCode() ?: 0)) * 31
        result = (selected.hashCode() + result) * 31
        result = (result + (packageName?.hashCode() ?: 0)) * 31
        result = (result + (fileName?.hashCode() ?: 0)) * 31
        result = (result + (versionText?.hashCode() ?: 0)) * 31
        result = (result + (icon?.hashCode() ?: 0)) * 31
        return handler.hashCode() + result
    }

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        var iconView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
        var titleView: TextView = view.findViewById(R.id.title_label)
        var subtitleView: TextView = view.findViewById(R.id.subtitle_label)
        var sizeView: TextView = view.findViewById(R.id.size_label)
        var checkBox: ThreeStateView = view.findViewById(R.id.three_state_view)
        var checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)
        var bottomLine: View = view.findViewById(R.id.bottom_line)
    }

    companion object {

        /**
         * Flips the selection and redraws the checkbox at once without a rebind, then notifies
         * checkListener.
         */
        private fun onCheckClicked(item: ApkInfoItem, holder: ViewHolder, view: View) {
            item.selected = !item.selected
            holder.checkBox.setState(if (item.selected) 0
            else 1)
            item.checkListener?.refresh()
        }

        /**
         * Skips a holder that was rebound to another item, or an item that was released, because
         * the post may run after either.
         */
        private fun updateViews(item: ApkInfoItem, holder: ViewHolder) {
            if (!item.released && holder.itemView.tag === item) {
                holder.iconView.setImageDrawable(item.icon)
                holder.titleView.text = item.fileName
                holder.subtitleView.text = item.versionText
                holder.sizeView.text = FileSizeFormatter.format(item.size, true)
            }
        }

    }

}
