/*
 * Shows a settings list of installed apps in which each app's notifications can be blocked or
 * allowed. onCreate reads the blocked package names from TipPreferences, builds one AppItemData
 * per named app from OptPackageManager, sorts them and hands them to BlockNotificationListAdapter,
 * which puts a header row in front. Tapping a row goes through toggleBlock, which flips the item's
 * state, redraws that row and saves the change to TipPreferences. onResume sends the user to
 * OrganizerGuideActivity instead unless notification access is on and the tip has been shown.
 */
package com.oh.app.cleanmastermodules.notificationorganizer.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import common.app.module.core.MenuItemHelper
import common.app.module.core.NotificationAccessChecker
import common.app.module.core.StringDecoder
import common.app.module.core.TipPreferences

import com.oh.app.R
import com.oh.app.packagemanager.OptPackageManager
import com.oh.framework.app.base.BaseAppCompatActivity

import java.util.Collections
import java.util.Comparator

class OrganizerSettingActivity : BaseAppCompatActivity() {

    companion object {
        init {
            StringDecoder.decode("")
        }

        /**
         * Flips the shared AppItemData and redraws only this holder's label and icon, without
         * notifying the adapter; because the item itself changes, a later rebind of the row shows
         * the same state.
         */
        private fun toggleBlock(item: AppItemData, holder: BlockNotificationItemViewHolder, view: View) {
            item.allowed = !item.allowed
            holder.blockText.text = StringDecoder.decode(if (item.allowed) "" else "")
            if (item.allowed) {
                holder.blockStateView.setImageResource(R.drawable.svg_organizer_setting_unblocked_state)
            } else {
                holder.blockStateView.setImageResource(R.drawable.svg_organizer_setting_blocked_state)
            }
            if (item.allowed) {
                TipPreferences.unblockPackage(item.packageName)
            } else {
                TipPreferences.blockPackage(item.packageName)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organizer_setting)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Each row's starting allowed state comes from the blocked list read once here, so changes
        // made elsewhere appear only when the screen is created again.
        val appItems: MutableList<BlockNotificationItemData> = ArrayList()
        val blockedPackages: MutableList<String> = ArrayList()
        blockedPackages.addAll(TipPreferences.blockedPackages)
        val packageNames: MutableList<String> = OptPackageManager.packageNames().toMutableList()
        for (packageName in packageNames) {
            // The app's own package is left off the list, so it can never be blocked from this
            // screen.
            if (TextUtils.equals(packageName, this.packageName)) {
                continue
            }
            val name = OptPackageManager.getAppName(packageName)
            // Packages with no readable name are dropped, so only apps with a name are listed.
            if (name.isNullOrEmpty()) {
                continue
            }
            val itemData = AppItemData()
            itemData.appName = name
            itemData.packageName = packageName
            itemData.allowed = !blockedPackages.contains(packageName)
            appItems.add(itemData)
        }

        // Only app items are sorted; the header is added later inside the adapter, so the
        // comparator never sees a HeaderItem.
        Collections.sort(appItems, BlockItemComparator())

        val adapter = BlockNotificationListAdapter(appItems)
        findViewById<RecyclerView>(R.id.notification_setting_recyclerview).apply {
            layoutManager = LinearLayoutManager(this@OrganizerSettingActivity)
            this.adapter = adapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (MenuItemHelper.getId("", item)) {
            android.R.id.home -> this.finish()
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Both conditions must hold for the screen to stay; otherwise it is replaced by the guide
        // each time it resumes.
        if (NotificationAccessChecker.isEnabled(this) && TipPreferences.isTipShown) {
            return
        } else {
            val intent = Intent(this, OrganizerGuideActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an existing guide activity in the task and removes
            // the activities above it, rather than stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
    }

    /**
     * itemType picks the row layout: 0 for the header, 1 for an app row, as checked in
     * onCreateViewHolder and onBindViewHolder.
     */
    abstract class BlockNotificationItemData {
        abstract val itemType: Int
    }

    class HeaderItem : BlockNotificationItemData() {
        override val itemType: Int
            get() = 0
    }

    class AppItemData : BlockNotificationItemData() {
        var appName = ""
        var packageName = ""
        var allowed = false
        override val itemType: Int
            get() = 1

    }

    class BlockNotificationListAdapter(blockNotificationItemDataList: List<BlockNotificationItemData>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items: MutableList<BlockNotificationItemData> = ArrayList()

        /**
         * The header always sits at position 0, so app items fill positions 1 to n; the list
         * passed in must not be null.
         */
        init {
            items.add(HeaderItem())
            items.addAll(blockNotificationItemDataList!!)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].itemType
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Header rows have fixed content, so nothing is bound for them.
            if (items[position].itemType == 0) {

            } else {
                val notificationHolder: BlockNotificationItemViewHolder = holder as BlockNotificationItemViewHolder
                val item = items[position] as AppItemData
                notificationHolder.appIcon.setImageDrawable(OptPackageManager.getAppIcon(item.packageName))
                notificationHolder.appNameText.text = item.appName
                notificationHolder.blockText.text = StringDecoder.decode(if (item.allowed) "" else "")
                if (item.allowed) {
                    notificationHolder.blockStateView.setImageResource(R.drawable.svg_organizer_setting_unblocked_state)
                } else {
                    notificationHolder.blockStateView.setImageResource(R.drawable.svg_organizer_setting_blocked_state)
                }
                // The listener is set again on every bind because recycled holders must point at
                // the item now in that position.
                notificationHolder.itemView.setOnClickListener { view -> toggleBlock(item, notificationHolder, view) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_view, parent, false)
                object : RecyclerView.ViewHolder(view) {}
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_block_notification_setting_app, parent, false)
                BlockNotificationItemViewHolder(view)
            }
        }

    }

    class BlockNotificationItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appIcon: ImageView = itemView.findViewById(R.id.app_icon_image)
        val appNameText: TextView = itemView.findViewById(R.id.app_name_text)
        val blockText: TextView = itemView.findViewById(R.id.app_block_text)
        val blockStateView: AppCompatImageView = itemView.findViewById(R.id.block_state_view)
    }

    /**
     * Orders blocked apps before allowed ones, then by name ignoring case. For example, a blocked
     * "Zed" comes before an allowed "apple" (returns -1), and among allowed apps "Alpha" comes
     * before "beta". Both arguments must be AppItemData, or the casts throw.
     */
    private class BlockItemComparator : Comparator<BlockNotificationItemData> {
        override fun compare(first: BlockNotificationItemData, second: BlockNotificationItemData): Int {
            if (!(first as AppItemData).allowed && (second as AppItemData).allowed) {
                return -1
            }
            if (first.allowed && !(second as AppItemData).allowed) {
                return 1
            }
            return first.appName.compareTo((second as AppItemData).appName, ignoreCase = true)
        }
    }
}
