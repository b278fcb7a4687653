/*
 * Builds the recommendation cards in the done-page list, one card per item type, and sends a tap
 * on a card to the matching clean, scan or done screen. The adapter first calls createViewHolder,
 * which looks up the icon, title, description and button views once per holder. It then calls
 * bindViewHolder, which fills those views from string and drawable resources chosen by itemType,
 * logs a show event on the item's first bind and installs a click listener. The click handler
 * starts the feature, preloads ads for most types, logs click events and then passes the
 * activity's intent to ArrayUtils.consume.
 */
package com.oh.app.cleanmastermodules.donepage.list

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import core.app.misc.common.ArrayUtils
import core.app.misc.common.CleanActions
import core.app.misc.common.CleanConfig
import core.app.misc.common.EventLogger
import core.app.misc.common.FlexibleItem
import core.app.misc.common.MenuItemHelper
import core.app.misc.common.StringDecoder
import core.app.misc.common.TimeUtils

import com.oh.app.R
import com.oh.app.cleanmastermodules.antivirus.AntiVirusScanActivity
import com.oh.app.cleanmastermodules.batterysaver.BatterySaverScanActivity
import com.oh.app.cleanmastermodules.donepage.DonePageUtils

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Every click handler starts screens from this activity, and itemType is expected to be one of the
 * companion's ITEM_ constants.
 */
class DonePageListItem(
    val activity: Activity,
    val itemType: Int
) : FlexibleItem<DonePageListItem.ViewHolder>() {
  // Item types whose show event has already been logged
  val shownItemTypes = HashSet<Int>()

  /**
   * Hashes by card type, so the known types give 0 to 5. Because equals is identity, two items of
   * the same type share a hash but stay distinct to the adapter.
   */
  override fun hashCode(): Int = itemType

  override fun equals(other: Any?): Boolean = this === other

  override fun getLayoutRes(): Int = R.layout.done_page_list_card_item

  override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder =
      ViewHolder(view, adapter)

  override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
    // Each branch sets all four views, so a recycled holder keeps no text, colour or icon from
    // another card type.
    when (itemType) {
      ITEM_WX_CARD -> {
        holder.titleLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_wx)
        holder.contentLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_wx_desc)
        holder.buttonLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_button_content)
        holder.buttonLabel.setBackgroundResource(R.drawable.primary_button_green_dark)
        holder.iconImageView.setImageResource(R.drawable.svg_recommend_card_list_clean_wx)
        // An item has only one itemType, so this set holds at most that one value and acts as a
        // once-per-item flag. A new item of the same type starts with an empty set and logs again.
        if (!shownItemTypes.contains(itemType)) {
          shownItemTypes.add(itemType)
          EventLogger.logEvent(StringDecoder.decode(""), null)
        }
      }
      ITEM_GARBAGE_CARD -> {
        holder.titleLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_garbage)
        holder.contentLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_garbage_desc)
        holder.buttonLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_button_content)
        holder.buttonLabel.setBackgroundResource(R.drawable.primary_button_orange)
        holder.iconImageView.setImageResource(R.drawable.svg_recommend_card_list_clean_garbage)
        if (!shownItemTypes.contains(itemType)) {
          shownItemTypes.add(itemType)
          EventLogger.logEvent(StringDecoder.decode(""), null)
        }
      }
      ITEM_SAVE_BATTERY -> {
        holder.titleLabel.text = ArrayUtils.resolveText(R.string.card_list_save_battery)
        holder.contentLabel.text = ArrayUtils.resolveText(R.string.card_list_save_battery_desc)
        holder.buttonLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_button_content)
        holder.buttonLabel.setBackgroundResource(R.drawable.primary_button_green)
        holder.iconImageView.setImageResource(R.drawable.svg_recommend_card_list_battery_saver)
        if (!shownItemTypes.contains(itemType)) {
          shownItemTypes.add(itemType)
          EventLogger.logEvent(StringDecoder.decode(""), null)
        }
      }
      ITEM_CLEAN_DOWNLOAD -> {
        holder.titleLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_download)
        holder.contentLabel.text = ArrayUtils.resolveText(R.string.card_list_wx_clean_download_desc)
        holder.buttonLabel.text = ArrayUtils.resolveText(R.string.card_list_clean_button_content)
        holder.buttonLabel.setBackgroundResource(R.drawable.primary_button_blue_dark)
        holder.iconImageView.setImageResource(R.drawable.svg_recommend_card_list_clean_download)
        if (!shownItemTypes.contains(itemType)) {
          shownItemTypes.add(itemType)
          EventLogger.logEvent(StringDecoder.decode(""), null)
        }
      }
      ITEM_ANTI_VIRUS -> {
        holder.titleLabel.text = ArrayUtils.resolveText(R.string.card_list_wx_anti_virus)
        holder.contentLabel.text = ArrayUtils.resolveText(R.string.card_list_wx_anti_virus_desc)
        holder.buttonLabel.text = ArrayUtils.resolveText(R.string.card_list_scan_button_content)
        holder.buttonLabel.setBackgroundResource(R.drawable.primary_button_red_light)
        holder.iconImageView.setImageResource(R.drawable.svg_recommend_card_list_anti_virus)
        if (!shownItemTypes.contains(itemType)) {
          shownItemTypes.add(itemType)
          EventLogger.logEvent(StringDecoder.decode(""), null)
        }
      }
      ITEM_CPU_COOLER -> {
        holder.titleLabel.text = ArrayUtils.resolveText(R.string.card_list_wx_cooler_cpu)
        holder.contentLabel.text = ArrayUtils.resolveText(R.string.card_list_wx_cooler_cpu_desc)
        holder.buttonLabel.text = ArrayUtils.resolveText(R.string.card_list_cooler_cpu_button_content)
        holder.buttonLabel.setBackgroundResource(R.drawable.primary_button_blue_light)
        holder.iconImageView.setImageResource(R.drawable.svg_recommend_card_list_cpu_cooler)
        if (!shownItemTypes.contains(itemType)) {
          shownItemTypes.add(itemType)
          EventLogger.logEvent(StringDecoder.decode(""), null)
        }
      }
    }
    // Each bind replaces the previous listener, so a recycled row always acts on the item
    // currently bound to it.
    holder.itemView.setOnClickListener { itemView ->
      when (itemType) {
        ITEM_WX_CARD -> {
          CleanConfig.startWxClean(activity)
          // Only the WeChat, battery, download and antivirus branches preload ads after starting
          // their screen; the garbage and CPU cooler branches do not.
          DonePageUtils.preloadAds(activity)
          EventLogger.logEvent(StringDecoder.decode(""), null)
          EventLogger.logEvent(StringDecoder.decode(""),
              StringDecoder.decode(""),
              StringDecoder.decode(""))
        }
        ITEM_GARBAGE_CARD -> {
          CleanActions.startGarbageClean(activity)
          EventLogger.logEvent(StringDecoder.decode(""), null)
          EventLogger.logEvent(StringDecoder.decode(""),
              StringDecoder.decode(""),
              StringDecoder.decode(""))
        }
        ITEM_SAVE_BATTERY -> {
          // If the last scan was 90 seconds ago, the difference is 90000 ms, under 120000, so the
          // done page opens. At 3 minutes it is 180000 and the scan screen opens. A last-scan time
          // of 0 also gives a huge difference and opens the scan screen.
          val lastScanTime = TimeUtils.getLastScanTime()
          // Within two minutes of the last scan, go straight to the done page
          if (System.currentTimeMillis() - lastScanTime < 120000) {
            val param = DonePageUtils.DoneParam().apply {
              title = activity.getString(R.string.battery_saver_title)
            }
            val descTitle = activity.getString(R.string.battery_saver_done_desc_title)
            MenuItemHelper.fillParam("", descTitle,
                param, descTitle)
            DonePageUtils.startPreActivity(activity, param, StringDecoder.decode(""))
          } else {
            // SINGLE_TOP with CLEAR_TOP reuses a scan activity already in the task and finishes
            // any activities above it, instead of stacking a second copy.
            activity.startActivity(Intent(activity, BatterySaverScanActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP))
          }
          DonePageUtils.preloadAds(activity)
          EventLogger.logEvent(StringDecoder.decode(""), null)
          EventLogger.logEvent(StringDecoder.decode(""),
              StringDecoder.decode(""),
              StringDecoder.decode(""))
        }
        ITEM_CLEAN_DOWNLOAD -> {
          // The target is named by a string, not a class reference, so a wrong name only shows up
          // on tap, when startActivity throws ActivityNotFoundException.
          val intent = Intent().setClassName(activity, "com.oh.app.cleanmastermodules.spaceclean.SpaceCleanActivity")
              .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
          activity.startActivity(intent)
          DonePageUtils.preloadAds(activity)
          EventLogger.logEvent(StringDecoder.decode(""), null)
          EventLogger.logEvent(StringDecoder.decode(""),
              StringDecoder.decode(""),
              StringDecoder.decode(""))
        }
        ITEM_ANTI_VIRUS -> {
          activity.startActivity(Intent(activity, AntiVirusScanActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP))
          DonePageUtils.preloadAds(activity)
          EventLogger.logEvent(StringDecoder.decode(""), null)
          EventLogger.logEvent(StringDecoder.decode(""),
              StringDecoder.decode(""),
              StringDecoder.decode(""))
        }
        ITEM_CPU_COOLER -> {
          CleanActions.startCpuCooler(activity)
          EventLogger.logEvent(StringDecoder.decode(""), null)
          EventLogger.logEvent(StringDecoder.decode(""),
              StringDecoder.decode(""),
              StringDecoder.decode(""))
        }
      }
      // This runs after every branch, and also when itemType matches none of them, so each tap
      // hands the activity's intent to consume.
      ArrayUtils.consume(activity.intent, StringDecoder.decode(""))
    }
  }

  companion object {
    /**
     * These values must stay distinct, because hashCode returns them directly and both switches
     * branch on them.
     */
    const val ITEM_WX_CARD = 0
    const val ITEM_GARBAGE_CARD = 1
    const val ITEM_SAVE_BATTERY = 2
    const val ITEM_ANTI_VIRUS = 3
    const val ITEM_CPU_COOLER = 4
    const val ITEM_CLEAN_DOWNLOAD = 5
  }

  /**
   * Passes false for the sticky-header flag. If the layout lacks any of these ids, the non-null
   * properties throw when the holder is built.
   */
  class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, false){
    val iconImageView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
    val titleLabel: TextView = view.findViewById(R.id.title_label)
    val contentLabel: TextView = view.findViewById(R.id.content_label)
    val buttonLabel: TextView = view.findViewById(R.id.button_label)
  }
}
