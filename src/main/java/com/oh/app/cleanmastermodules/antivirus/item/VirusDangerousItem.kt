/*
 * Represents one flagged app as a FlexibleAdapter row, identified by packageName and bound with
 * its icon, name, install date and two actions. The process button opens the app's system details
 * screen and sets clicked, while the trust button adds the package through TrustHelper and slides
 * the row out. The item removes itself by calling itemRemovedListener when the slide ends, so
 * packageName, activity and itemRemovedListener must be set before the row is bound or tapped.
 */
package com.oh.app.cleanmastermodules.antivirus.item

import android.content.pm.ApplicationInfo
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.module.common.CubicBezierInterpolator
import com.app.module.common.EventLogger
import com.app.module.common.FlexibleItem
import com.app.module.common.PackageHelper
import com.app.module.common.StringHelper
import com.app.module.common.TrustHelper
import com.oh.app.R
import com.oh.app.packagemanager.OptPackageManager
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class VirusDangerousItem : FlexibleItem<VirusDangerousItem.ViewHolder>() {

    lateinit var packageName: String
    lateinit var activity: BaseAppCompatActivity
    /**
     * Keeps the holder most recently bound to this item.
     */
    var viewHolder: ViewHolder? = null
    lateinit var itemRemovedListener: (FlexibleItem<*>) -> Unit
    var removeCallback: (() -> Unit)? = null
    var clicked = false

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        viewHolder = (holder as ViewHolder).apply {
            iconImageView.setImageDrawable(OptPackageManager.getIcon(packageName))
            titleView.text = OptPackageManager.getAppName(packageName)
            titleView.setTextColor(titleView.resources.getColor(R.color.primary_red_top))
            processButton.setOnClickListener {
                clicked = true
                PackageHelper.openAppDetails(activity, packageName)
                EventLogger.logEvent(StringHelper.decode(""), null)
            }

            virusDescContainer.visibility = View.VISIBLE
            // Height is reset to WRAP_CONTENT so the description block made visible above sizes
            // the row.
            rootView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            virusNameContent.setText(R.string.antivirus_virus_unknown_source)
            // The date comes from the package's first install time, formatted by the system date
            // format. It is null when the package is missing from installedAppMap, which leaves
            // the text empty.
            virusDateContent.text = OptPackageManager.installedAppMap[packageName]?.let { info ->
                DateFormat.getDateFormat(activity).format(activity.packageManager.getPackageInfo(info.packageName, 0).firstInstallTime)
            }
            addTrustButton.setOnClickListener {
                TrustHelper.addTrust(packageName)
                // Passes this holder so the slide runs on the row that was tapped. No end action
                // is given, so removal rests only on itemRemovedListener.
                animateRemove(this, null)
                EventLogger.logEvent(StringHelper.decode(""), null)
            }
        }
    }

    fun isInstalled(): Boolean {
        val appMap = HashMap<String?, ApplicationInfo>()
        // Uses the cached map once loading has finished, otherwise queries the installed apps
        if (OptPackageManager.loadLatch.count == 0L) {
            appMap.putAll(OptPackageManager.installedAppMap)
        } else {
            for (info: ApplicationInfo in OptPackageManager.getInstalledApplications()) {
                appMap[info.packageName] = info
            }
        }
        return appMap.keys.contains(packageName)
    }

    /**
     * Equality is identity, so two items with the same package are different entries. Hashing by
     * packageName still agrees with equals, because an item always has its own packageName.
     */
    override fun hashCode(): Int {
        return packageName.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    fun animateRemove(holder: ViewHolder, endAction: (() -> Unit)?) {
        // Slides the row left by its full width over 500 ms. Removal happens only in the end
        // action, so the row stays in the adapter until the animation completes.
        ViewCompat.animate(holder.itemView).translationX(-holder.itemView.width.toFloat())
                .setDuration(500)
                .setInterpolator(CubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f))
                .withEndAction {
                    // Removes the item first, then runs the caller's follow-up, so that code sees
                    // the list without this row.
                    itemRemovedListener(this)
                    endAction?.invoke()
                }.start()
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_antivirus_virus
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view,
            adapter, false) {
        /**
         * Fields are looked up once at creation, and every id must exist in item_antivirus_virus,
         * or the non-null initializers fail when the holder is built.
         */
        val rootView: ConstraintLayout = view.findViewById(R.id.antivirus_item_root_view)

        val iconImageView: ImageView = view.findViewById(R.id.icon_image_view)
        val titleView: TextView = view.findViewById(R.id.title)
        val processButton: Button = view.findViewById(R.id.process_button)

        val virusDescContainer: ConstraintLayout = view.findViewById(R.id.virus_desc_container)
        val virusDescTitleContainer: LinearLayout = view.findViewById(R.id.virus_desc_title_container)
        val virusDescTitle: TextView = view.findViewById(R.id.virus_desc_title)
        val virusDescContent: TextView = view.findViewById(R.id.virus_desc_content)
        val arrowImageView: AppCompatImageView = view.findViewById(R.id.arrow_image_view)

        val virusMoreInfoContainer: ConstraintLayout = view.findViewById(R.id.virus_more_info_container)
        val virusNameContent: TextView = view.findViewById(R.id.virus_name_content)
        val virusDateContent: TextView = view.findViewById(R.id.virus_date_content)
        val addTrustButton: Button = view.findViewById(R.id.add_trust_button)
    }
}
