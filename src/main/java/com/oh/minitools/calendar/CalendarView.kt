/*
 * A compound view that shows a month calendar above a card describing the selected day's entry.
 * While it is being built, it inflates its layout, reads one JSON object from an asset keyed by
 * month and day, and fills a fixed pool of cover drawables. Today's initial selection and every
 * later date tap go through updateDay. updateDay looks up the entry, picks a random cover, fills
 * the card and rebinds the card's click to open CalendarDetailActivity with those same values.
 */
package com.oh.minitools.calendar

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import shared.app.misc.core.DateKeys.dateKey
import shared.app.misc.core.StringHelper.decode

import com.oh.minitools.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

import java.util.Calendar
import java.util.Random

import org.json.JSONObject

class CalendarView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * This is the pool of drawable ids that updateDay draws from. It must stay non-empty, because
     * Random.nextInt throws on a bound of zero.
     */
    @JvmField
    var coverIds = ArrayList<Int>()
    /**
     * This object is replaced in init with the parsed asset. updateDay reads it using keys built
     * by dateKey.
     */
    @JvmField
    var calendarJson = JSONObject()
    lateinit var coverView: ImageView
    lateinit var titleView: TextView
    lateinit var descView: TextView
    lateinit var cardView: CardView
    lateinit var dateView: TextView
    lateinit var calendarView: MaterialCalendarView

    init {
        // The layout is attached to this view, so the findViewById calls below resolve its
        // children.
        LayoutInflater.from(this.context).inflate(R.layout.layout_calendar, this, true)
        val calendar = Calendar.getInstance()

        // The whole asset is read into memory and closed by use. Malformed JSON throws from the
        // parse on the next line and fails construction of the view.
        val json = this.context.assets.open(decode(""))
            .bufferedReader().use { it.readText() }
        calendarJson = JSONObject(json)
        coverIds.add(R.mipmap.history_cover_1)
        coverIds.add(R.mipmap.history_cover_2)
        coverIds.add(R.mipmap.history_cover_3)
        coverIds.add(R.mipmap.history_cover_5)
        coverIds.add(R.mipmap.history_cover_6)
        coverIds.add(R.mipmap.history_cover_7)
        coverIds.add(R.mipmap.history_cover_8)
        coverIds.add(R.mipmap.history_cover_9)
        coverIds.add(R.mipmap.history_cover_10)
        coverIds.add(R.mipmap.history_cover_11)
        coverIds.add(R.mipmap.history_cover_12)
        coverIds.add(R.mipmap.history_cover_13)
        coverIds.add(R.mipmap.history_cover_14)
        coverIds.add(R.mipmap.history_cover_15)
        coverIds.add(R.mipmap.history_cover_16)
        coverIds.add(R.mipmap.history_cover_17)

        coverView = findViewById(R.id.iv_cover)
        titleView = findViewById(R.id.tv_title)
        descView = findViewById(R.id.tv_desc)
        cardView = findViewById(R.id.card)
        dateView = findViewById(R.id.tv_date)
        calendarView = findViewById(R.id.calendarView)
        var year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so adding 1 gives 1–12. For example, March is 2 and
        // becomes 3.
        var month = calendar.get(Calendar.MONTH) + 1
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        calendarView.setSelectedDate(CalendarDay(year, month, day))
        calendarView.setTitleFormatter {
            return@setTitleFormatter "${it.year}${it.month}"
        }
        calendarView.setOnDateChangedListener(OnDateSelectedListener { widget: MaterialCalendarView, date: CalendarDay, selected: Boolean ->
            updateDay(date.year, date.month, date.day)
        })
        // This call must come after the views are bound and the JSON is loaded.
        updateDay(year, month, day)
    }

    // Shows the entry for the given date with a random cover; tapping the card opens the detail page.
    fun updateDay(year: Int, month: Int, day: Int) {
        // Both values are padded to two digits. For example, month 3 and day 7 become "03" and
        // "07", so the card shows year-03-07.
        val monthString = month.toString().padStart(2, '0')
        val dayString = day.toString().padStart(2, '0')
        val date = dateKey(monthString, dayString)
        // getJSONObject throws when the key is absent, so the asset needs an entry for every
        // month-day that can be selected.
        val objectJson = calendarJson.getJSONObject(date)
        // A new cover is picked on each call, so choosing the same day again may show a different
        // image.
        val cover = coverIds[Random().nextInt(coverIds.size)]
        val title = objectJson.getString(decode(""))
        val desc = objectJson.getString(decode(""))
        dateView.text = "$year-${monthString}-${dayString}"
        coverView.setImageResource(cover)
        titleView.text = title
        descView.text = desc
        // Each call replaces the previous listener. The lambda captures this call's cover, title
        // and description, so the detail screen matches the card.
        cardView.setOnClickListener {
            val intent = Intent(context, CalendarDetailActivity::class.java)
            // The date is sent without separators, for example year0307, unlike the dashed text
            // shown on the card.
            intent.putExtra(CalendarDetailActivity.dateExtra, "$year${monthString}${dayString}")
            intent.putExtra(CalendarDetailActivity.coverExtra, cover)
            intent.putExtra(CalendarDetailActivity.titleExtra, title)
            intent.putExtra(CalendarDetailActivity.descExtra, desc)
            context.startActivity(intent)
        }
    }
}
