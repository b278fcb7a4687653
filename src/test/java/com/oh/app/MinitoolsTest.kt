/*
 * Tests the calendar and sleep-well tools, which MainActivity shows as fragments. Both views throw
 * part-way through their constructors in tests. buildUpToHiddenString therefore catches the partly
 * built view through a LayoutInflater factory. Each test then sets by hand the fields the
 * constructor would have set, and calls the view's own methods. The tests cover lazy fragment
 * creation, the calendar card and its detail page, the sleep-well form's validation and saving,
 * and each person's age and countdown under a fixed time zone.
 */
package com.oh.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import c.a.m.c.m30
import com.oh.app.main.MainActivity
import com.oh.app.main.MainCalendarFragment
import com.oh.app.main.MainSleepFragment
import com.oh.minitools.calendar.CalendarDetailActivity
import com.oh.minitools.calendar.CalendarView
import com.oh.minitools.sleepwell.SleepWellView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import com.oh.minitools.R as ToolR

@RunWith(RobolectricTestRunner::class)
class MinitoolsTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own MainActivity as the
     * base context.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Clicks MainActivity's entry [title] and runs what it opens; returns what stopped it, if anything. */
    private fun openFromMain(title: String, main: MainActivity = this.main): Throwable? {
        clickEntry(main, title)
        // Runs the work the click posted. runCatching turns a throw from it into the return value
        // instead of failing the test.
        return runCatching { shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()
    }

    /**
     * Builds a [type] view as its layout does. A hidden string makes its constructor throw; the view as far as it
     * was built is caught through the inflater that fills it (it is the parent of its layout's root).
     */
    private fun <T : View> buildUpToHiddenString(type: Class<T>, make: (Context) -> T): T {
        var built: T? = null
        // The wrapper keeps the app theme so the view's styled attributes resolve.
        val context = object : ContextThemeWrapper(main, R.style.AppTheme) {
            // Lazy, so the inflater is cloned once per context and every inflate call from the
            // view shares the same factory.
            val inflater: LayoutInflater by lazy {
                LayoutInflater.from(main).cloneInContext(this).apply {
                    factory2 = object : LayoutInflater.Factory2 {
                        override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
                            // While the view inflates its layout into itself, each child's parent
                            // is the view, so the first matching parent captured here is the view
                            // being built.
                            if (type.isInstance(parent)) built = type.cast(parent)
                            // Returning null lets normal inflation go on.
                            return null
                        }
                        // The one-argument form has no parent to inspect, so it only defers.
                        override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? = null
                    }
                }
            }
            // The view gets its inflater through LayoutInflater.from(context), which goes through
            // this lookup.
            override fun getSystemService(name: String): Any? =
                if (name == LAYOUT_INFLATER_SERVICE) inflater else super.getSystemService(name)
        }
        // The constructor must throw, or the test would be using a fully built view.
        assertTrue(runCatching { make(context) }.isFailure)
        // Fails if the layout never created a child under the view.
        return built!!
    }

    /**
     * Follows the cause chain to the innermost exception; a null input gives null.
     */
    private fun rootCause(t: Throwable?): Throwable? = generateSequence(t) { it.cause }.lastOrNull()

    @Test
    fun mainEntriesBuildEachToolOnlyWhenOpenedUntilItsHiddenStrings() {
        // No fragment exists until an entry is clicked.
        assertNull(main.supportFragmentManager.fragments.firstOrNull())
        // CalendarView.init: assets.open(decode("")) has no file name to open
        assertTrue(rootCause(openFromMain("Calendar")) is FileNotFoundException)
        // The fragment stays attached even though building its view threw.
        assertTrue(main.supportFragmentManager.fragments.single() is MainCalendarFragment)

        // A second MainActivity, so the sleep fragment is the only fragment in its manager.
        val other = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // SleepWellView: the hidden default person ("" born in year "") fails "".toInt() in refreshPersonList
        assertTrue(rootCause(openFromMain("Sleep well", other)) is NumberFormatException)
        assertTrue(other.supportFragmentManager.fragments.single() is MainSleepFragment)
    }

    @Test
    fun calendarCardShowsTheDaysEntryAndOpensItsDetail() {
        val view = buildUpToHiddenString(CalendarView::class.java) { CalendarView(it, null) }
        // what the constructor does after the hidden asset name: the day entries, a cover and the views
        view.calendarJson = JSONObject().put("0315", JSONObject().put(m30.㦡(""), "Spring equinox"))
        // A single cover id, so the card always picks this one.
        view.coverIds.add(ToolR.mipmap.history_cover_5)
        view.coverView = view.findViewById(ToolR.id.iv_cover)
        view.titleView = view.findViewById(ToolR.id.tv_title)
        view.descView = view.findViewById(ToolR.id.tv_desc)
        view.cardView = view.findViewById(ToolR.id.card)
        view.dateView = view.findViewById(ToolR.id.tv_date)

        // The month is taken as 1-based here: 3 shows as -03- and matches the 0315 key.
        view.updateDay(2024, 3, 15)
        assertEquals("2024-03-15", view.dateView.text.toString())
        assertEquals("Spring equinox", view.titleView.text.toString())
        assertEquals("Spring equinox", view.descView.text.toString())

        view.cardView.performClick()
        // The view's context wraps main, so the started intent is queued on main.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CalendarDetailActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(CalendarDetailActivity::class.java, intent).setup().get()
        // the four extras share one hidden key: the last put, the description, is what the page reads
        assertEquals("Spring equinox", detail.findViewById<TextView>(ToolR.id.tv_desc).text.toString())
        detail.findViewById<ImageView>(ToolR.id.iv_back).performClick()
        // The back icon finishes the detail page.
        assertTrue(detail.isFinishing)
    }

    private fun sleepView(): SleepWellView =
        buildUpToHiddenString(SleepWellView::class.java) { SleepWellView(it) }.apply { persons.clear() }

    /**
     * Rows are llPerson's children in order, and each row has its own name and birth fields.
     */
    private fun SleepWellView.editRow(index: Int, name: String, birth: String): View = llPerson.getChildAt(index).apply {
        findViewById<EditText>(ToolR.id.et_name).setText(name)
        findViewById<EditText>(ToolR.id.et_birth).setText(birth)
    }

    @Test
    fun sleepWellSavesAValidPersonAndRejectsAnEmptyName() {
        val view = sleepView()
        // Edit mode must be on before rows can be added or saved.
        view.tvEdit.performClick()
        view.tvAdd.performClick()
        // A name of only a space counts as empty.
        val row = view.editRow(0, " ", "1990")
        view.tvSave.performClick()
        // The name field shows an error, one toast appears, and the view stays in edit mode.
        assertNotNull(row.findViewById<EditText>(ToolR.id.et_name).error)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(view.editMode)

        view.editRow(0, "Ann", "1990")
        view.tvSave.performClick()
        // Each person is saved as name-year.
        assertEquals("Ann-1990", view.preferences.getString(m30.㦡(""), null))
        assertEquals(listOf("Ann" to "1990"), view.persons)
        // Saving leaves edit mode and shows the edit button again.
        assertEquals(View.VISIBLE, view.tvEdit.visibility)
        assertEquals("Ann", view.llPerson.getChildAt(0).findViewById<TextView>(ToolR.id.tv_name).text.toString())
    }

    @Test
    fun birthYearsMustHaveFourDigitsAndNotBeInTheFutureAndRowsStopAtThree() {
        val view = sleepView()
        view.tvEdit.performClick()
        view.tvAdd.performClick()
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // An empty year, a three-digit year and next year each fail validation.
        for (bad in listOf("", "199", "${thisYear + 1}")) {
            view.editRow(0, "Ann", bad)
            assertTrue(!view.validateInputs())
        }
        // The current year is allowed.
        view.editRow(0, "Ann", "$thisYear")
        assertTrue(view.validateInputs())
        // Add with a valid last row adds a second row.
        view.tvAdd.performClick()
        view.tvAdd.performClick() // the second row is empty: nothing is added
        assertEquals(2, view.llPerson.childCount)
        view.editRow(1, "Bo", "2001")
        // After a third row, add does nothing more.
        view.tvAdd.performClick()
        view.editRow(2, "Cy", "1950")
        view.tvAdd.performClick()
        assertEquals(3, view.llPerson.childCount)
    }

    @Test
    fun savingWithEveryPersonDeletedLeavesAnEmptyListForTheNextView() {
        val view = sleepView()
        view.tvEdit.performClick()
        view.tvSave.performClick()
        // With no persons, the saved value is an empty string rather than absent.
        assertEquals("", view.preferences.getString(m30.㦡(""), null))

        // the build goes on to the check-ins, whose hidden key is the persons' one, and stops at the empty list's last date
        val next = buildUpToHiddenString(SleepWellView::class.java) { SleepWellView(it) }
        // The next view starts from the empty saved list.
        assertTrue(next.persons.isEmpty())
        assertEquals(0, next.llPerson.childCount)
    }

    @Test
    fun eachPersonShowsAgeAndTheTimeLeftUntilTheNext2230() {
        val zone = TimeZone.getDefault()
        try {
            // the clock set to 12:00 and to 23:00: 10 h 30 min to 22:30 today, 23 h 30 min to 22:30 tomorrow
            for ((hourNow, minutesLeft) in listOf(12 to 630, 23 to 1410)) {
                // Epoch time starts at UTC midnight, so this is the UTC time of day in ms.
                val msOfDay = System.currentTimeMillis() % (24 * 3600_000L)
                // The offset that makes local time exactly hourNow:00, kept in [-12 h, 12 h) by
                // the floorMod. For example, at 05:00 UTC with hourNow 12: 12 h - 5 h + 12 h = 19
                // h, and 19 h - 12 h = +7 h. With hourNow 23: 18 h + 12 h = 30 h, floorMod gives 6
                // h, and 6 h - 12 h = -6 h, which is 23:00 the day before.
                val offset = Math.floorMod(hourNow * 3600_000L - msOfDay + 12 * 3600_000L, 24 * 3600_000L) - 12 * 3600_000L
                // Sets a JVM-wide default, so the view and Calendar both see the shifted clock.
                TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
                val view = sleepView()
                view.persons.addAll(listOf("Ann" to "1990", "Bo" to "2015"))
                // Rebuilds one row per person from persons.
                view.refreshPersonList()
                // Read after the zone change, since the local year can differ from the UTC one.
                val year = Calendar.getInstance().get(Calendar.YEAR)
                listOf(year - 1990, year - 2015).forEachIndexed { i, age ->
                    val row = view.llPerson.getChildAt(i)
                    assertEquals("$age", row.findViewById<TextView>(ToolR.id.tv_age).text.toString())
                    val hour = row.findViewById<TextView>(ToolR.id.tv_hour).text.toString().toInt()
                    val minute = row.findViewById<TextView>(ToolR.id.tv_minute).text.toString().toInt()
                    // 630 minutes is 10 h 30 min and 1410 minutes is 23 h 30 min, split into hour
                    // and minute.
                    assertEquals(minutesLeft / 60 to minutesLeft % 60, hour to minute)
                }
            }
        } finally {
            // The default zone is global to the JVM, so it is put back even when an assertion
            // fails.
            TimeZone.setDefault(zone)
        }
    }
}
