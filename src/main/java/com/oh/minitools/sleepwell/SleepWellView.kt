/*
 * Builds a sleep reminder card: a list of people with their age and a countdown to the next 22:30,
 * plus a seven-step check-in tracker. All state lives in SharedPreferences, with people stored as
 * one joined string and check-ins as a joined list of formatted timestamps. Each constructor reads
 * both entries, fills `persons`, draws the rows and icons, and wires the click handlers. The Edit
 * button swaps the read-only rows for editable ones through toggleEditMode. Save validates the
 * rows, rebuilds `persons` from them, persists it and toggles back, so `persons` must be updated
 * before the toggle redraws from it.
 */
package com.oh.minitools.sleepwell

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import c.a.m.c.m30

import com.oh.minitools.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.floor

class SleepWellView : FrameLayout {

    /**
     * Starts in display mode; only toggleEditMode flips it, and the Edit and Save handlers each
     * call toggleEditMode once.
     */
    var editMode = false

    /**
     * Property initializers run after the superclass constructor and before each constructor body,
     * so the preferences are ready for the loading code below.
     */
    val preferences = context.getSharedPreferences(m30.㦡(""), Context.MODE_PRIVATE)

    /**
     * tvEdit is shown outside edit mode, and tvSave and tvAdd are shown inside it; the click
     * handlers switch these visibilities.
     */
    lateinit var tvEdit: TextView
    lateinit var tvSave: TextView
    lateinit var tvAdd: TextView
    lateinit var btnCheckIn: TextView

    lateinit var llPerson: LinearLayout
    /**
     * Name and birth-year pairs, with the year kept as text; refreshPersonList and toggleEditMode
     * both draw rows from this list, and onSaveClick rebuilds it from the edit rows.
     */
    val persons = arrayListOf<Pair<String, String>>()

    lateinit var llCheckIn: LinearLayout

    @Throws(ParseException::class)
    constructor(context: Context) : super(context) {

        // Attaches the inflated layout to this view, so every findViewById below looks inside that
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sleep_well, this, true)

        tvEdit = findViewById(R.id.tv_edit)
        tvSave = findViewById(R.id.tv_save)
        tvAdd = findViewById(R.id.tv_add)
        btnCheckIn = findViewById(R.id.btn_check_in)

        tvEdit.setOnClickListener { onEditClick(this, it) }
        tvSave.setOnClickListener { onSaveClick(this, it) }
        tvAdd.setOnClickListener { onAddClick(this, it) }

        // The date text is formatted once, at construction, and is not refreshed afterwards.
        findViewById<TextView>(R.id.tv_datetime).text =
            SimpleDateFormat(m30.㦡(""), Locale.CHINA).format(Date())

        // Person Section
        llPerson = findViewById(R.id.ll_persons)
        // On first run a default entry is written synchronously with commit, and a matching
        // default pair is added so the list is not empty.
        if (!preferences.contains(m30.㦡(""))) {
            preferences.edit().putString(m30.㦡(""), m30.㦡("")).commit()
            persons.add(m30.㦡("") to m30.㦡(""))
        } else {
            // Blank pieces from the stored string are skipped before parsing.
            preferences.getString(m30.㦡(""), "")!!.split(m30.㦡("")).filter { it.isNotBlank() }.forEach {
                // Each piece is split again, with index 0 taken as the name and index 1 as the
                // birth year.
                persons.add(Pair(it.split(m30.㦡(""))[0], it.split(m30.㦡(""))[1]))
            }
        }
        refreshPersonList()

        // CheckIn Section
        llCheckIn = findViewById(R.id.ll_check_in)
        var checkedCount = 0
        // With no stored check-ins, checkedCount stays 0, the button stays enabled and every icon
        // is drawn unchecked.
        if (preferences.contains(m30.㦡(""))) {
            val checkedIns = preferences.getString(m30.㦡(""), "")!!
            val checkIns: MutableList<String> =
                if (checkedIns.isBlank()) mutableListOf()
                else checkedIns.split(m30.㦡("")).toMutableList()
            // The number of stored timestamps is the number of filled icons, so three stored
            // entries give three checked icons.
            checkedCount = checkIns.size
            val sdf = SimpleDateFormat(m30.㦡(""), Locale.getDefault())
            val calendar = Calendar.getInstance()
            // Only the newest entry matters here: it decides whether the user has already checked
            // in today.
            calendar.time = sdf.parse(checkIns.last())!!
            val calendarToday = Calendar.getInstance()
            // Year, month and day-of-month are compared, so any earlier time on the same calendar
            // day counts as today.
            if (calendar.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)
            ) {

                // The button is disabled and dimmed to 0.56 alpha to show that today's check-in is
                // done.
                btnCheckIn.isEnabled = false
                btnCheckIn.text = m30.㦡("") + checkedCount + ""
                btnCheckIn.alpha = 0.56f

            } else {
                // For a last check-in on an earlier day, the button is still disabled when exactly
                // seven check-ins are stored, matching the seven icons.
                if (checkedCount == 7) {
                    btnCheckIn.isEnabled = false
                    btnCheckIn.text = m30.㦡("") + checkedCount + ""
                    btnCheckIn.alpha = 0.56f
                }
            }
        }

        updateCheckInIcons(checkedCount)

        // The post-increment passes the count from before this click and then raises the captured
        // local, so with two stored check-ins the handler receives 2 and draws three filled icons.
        btnCheckIn.setOnClickListener { onCheckInClick(checkedCount++, this, it) }

    }

    /**
     * Runs the same setup as the one-argument constructor; layout inflation from XML calls this
     * form, so edits to the setup have to be made in all three constructors.
     */
    @Throws(ParseException::class)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_sleep_well, this, true)

        tvEdit = findViewById(R.id.tv_edit)
        tvSave = findViewById(R.id.tv_save)
        tvAdd = findViewById(R.id.tv_add)
        btnCheckIn = findViewById(R.id.btn_check_in)

        tvEdit.setOnClickListener { onEditClick(this, it) }
        tvSave.setOnClickListener { onSaveClick(this, it) }
        tvAdd.setOnClickListener { onAddClick(this, it) }

        findViewById<TextView>(R.id.tv_datetime).text =
            SimpleDateFormat(m30.㦡(""), Locale.CHINA).format(Date())

        // Person Section
        llPerson = findViewById(R.id.ll_persons)
        if (!preferences.contains(m30.㦡(""))) {
            preferences.edit().putString(m30.㦡(""), m30.㦡("")).commit()
            persons.add(m30.㦡("") to m30.㦡(""))
        } else {
            preferences.getString(m30.㦡(""), "")!!.split(m30.㦡("")).filter { it.isNotBlank() }.forEach {
                persons.add(Pair(it.split(m30.㦡(""))[0], it.split(m30.㦡(""))[1]))
            }
        }
        refreshPersonList()

        // CheckIn Section
        llCheckIn = findViewById(R.id.ll_check_in)
        var checkedCount = 0
        if (preferences.contains(m30.㦡(""))) {
            val checkedIns = preferences.getString(m30.㦡(""), "")!!
            val checkIns: MutableList<String> =
                if (checkedIns.isBlank()) mutableListOf()
                else checkedIns.split(m30.㦡("")).toMutableList()
            checkedCount = checkIns.size
            val sdf = SimpleDateFormat(m30.㦡(""), Locale.getDefault())
            val calendar = Calendar.getInstance()
            calendar.time = sdf.parse(checkIns.last())!!
            val calendarToday = Calendar.getInstance()
            if (calendar.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)
            ) {

                btnCheckIn.isEnabled = false
                btnCheckIn.text = m30.㦡("") + checkedCount + ""
                btnCheckIn.alpha = 0.56f

            } else {
                if (checkedCount == 7) {
                    btnCheckIn.isEnabled = false
                    btnCheckIn.text = m30.㦡("") + checkedCount + ""
                    btnCheckIn.alpha = 0.56f
                }
            }
        }

        updateCheckInIcons(checkedCount)

        btnCheckIn.setOnClickListener { onCheckInClick(checkedCount++, this, it) }

    }

    /**
     * Same setup again, for callers that pass a default style attribute.
     */
    @Throws(ParseException::class)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_sleep_well, this, true)

        tvEdit = findViewById(R.id.tv_edit)
        tvSave = findViewById(R.id.tv_save)
        tvAdd = findViewById(R.id.tv_add)
        btnCheckIn = findViewById(R.id.btn_check_in)

        tvEdit.setOnClickListener { onEditClick(this, it) }
        tvSave.setOnClickListener { onSaveClick(this, it) }
        tvAdd.setOnClickListener { onAddClick(this, it) }

        findViewById<TextView>(R.id.tv_datetime).text =
            SimpleDateFormat(m30.㦡(""), Locale.CHINA).format(Date())

        // Person Section
        llPerson = findViewById(R.id.ll_persons)
        if (!preferences.contains(m30.㦡(""))) {
            preferences.edit().putString(m30.㦡(""), m30.㦡("")).commit()
            persons.add(m30.㦡("") to m30.㦡(""))
        } else {
            preferences.getString(m30.㦡(""), "")!!.split(m30.㦡("")).filter { it.isNotBlank() }.forEach {
                persons.add(Pair(it.split(m30.㦡(""))[0], it.split(m30.㦡(""))[1]))
            }
        }
        refreshPersonList()

        // CheckIn Section
        llCheckIn = findViewById(R.id.ll_check_in)
        var checkedCount = 0
        if (preferences.contains(m30.㦡(""))) {
            val checkedIns = preferences.getString(m30.㦡(""), "")!!
            val checkIns: MutableList<String> =
                if (checkedIns.isBlank()) mutableListOf()
                else checkedIns.split(m30.㦡("")).toMutableList()
            checkedCount = checkIns.size
            val sdf = SimpleDateFormat(m30.㦡(""), Locale.getDefault())
            val calendar = Calendar.getInstance()
            calendar.time = sdf.parse(checkIns.last())!!
            val calendarToday = Calendar.getInstance()
            if (calendar.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)
            ) {

                btnCheckIn.isEnabled = false
                btnCheckIn.text = m30.㦡("") + checkedCount + ""
                btnCheckIn.alpha = 0.56f

            } else {
                if (checkedCount == 7) {
                    btnCheckIn.isEnabled = false
                    btnCheckIn.text = m30.㦡("") + checkedCount + ""
                    btnCheckIn.alpha = 0.56f
                }
            }
        }

        updateCheckInIcons(checkedCount)

        btnCheckIn.setOnClickListener { onCheckInClick(checkedCount++, this, it) }

    }

    /**
     * Removes only the view; `persons` keeps the entry until Save rebuilds the list from the
     * remaining rows.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun removePersonRow(view: View, row: View, it: View) {
        llPerson.removeView(row)
    }

    /**
     * Used for rows added by onAddClick; like removePersonRow, it changes only the layout.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun removeNewPersonRow(view: View, row: View, it: View) {
        llPerson.removeView(row)
    }

    /**
     * Redraws the tracker from scratch: seven icons with connecting lines between them, the first
     * checkedCount of them filled.
     */
    fun updateCheckInIcons(checkedCount: Int) {
        llCheckIn.removeAllViews()
        for (i in 0 until 7) {
            val img = ImageView(context)
            // With checkedCount 3, indices 0 to 2 get the checked image and 3 to 6 the empty one;
            // counts above 7 fill all seven.
            if (i < checkedCount) {
                img.setImageResource(R.mipmap.ic_sleep_checkedin)
            } else {
                img.setImageResource(R.mipmap.ic_sleep_checkin)
            }

            llCheckIn.addView(img)
            val line = View(context)
            line.setBackgroundColor(Color.parseColor(m30.㦡("")))
            // A line is 2 pixels high and 0 wide with weight 1, so the lines share whatever width
            // the icons leave.
            line.layoutParams = LinearLayout.LayoutParams(
                0,
                2
            ).apply {
                weight = 1f
            }
            llCheckIn.addView(line)
        }
        // A line is added after every icon, giving 14 children; dropping the last leaves 13, with
        // six lines between the seven icons.
        llCheckIn.removeViewAt(llCheckIn.childCount - 1)
    }

    /**
     * Checks every row in order and stops at the first bad field, setting its error text and
     * returning false; a layout with no rows passes.
     */
    fun validateInputs(): Boolean {
        for (i in 0 until llPerson.childCount) {
            val row = llPerson.getChildAt(i)
            val etName = row.findViewById<EditText>(R.id.et_name)
            val etBirth = row.findViewById<EditText>(R.id.et_birth)
            val name = etName.editableText
            if (name.isBlank()) {
                etName.error = m30.㦡("")
                return false
            }
            val birth = etBirth.editableText
            if (birth.isBlank()) {
                etBirth.error = m30.㦡("")
                return false
            }
            val birthYear = birth.toString()
            // A birth year must have exactly four characters, start with one of the two accepted
            // prefixes, and not be later than the current year.
            if (
                !(birthYear.length == 4
                        && (birthYear.startsWith(m30.㦡("")) || birthYear.startsWith(m30.㦡("")))
                        && (birthYear.toInt() <= Calendar.getInstance().get(Calendar.YEAR)))
            ) {
                etBirth.error = m30.㦡("")
                return false
            }
        }
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCheckInClick(checkedCount: Int, view: SleepWellView, it: View) {
        view.updateCheckInIcons(checkedCount + 1)
        val sdf = SimpleDateFormat(m30.㦡(""), Locale.getDefault())
        // Appends to the list read back from the preferences rather than to an in-memory copy, so
        // the stored history is the source of truth.
        val checkedIns = view.preferences.getString(m30.㦡(""), "")!!
        val checkIns: MutableList<String> =
            if (checkedIns.isBlank()) mutableListOf()
            else
                checkedIns.split(m30.㦡("")).toMutableList()
        // Today's timestamp goes at the end, which is the entry the constructors read with last()
        // to spot a same-day check-in.
        checkIns.add(sdf.format(Calendar.getInstance().time))
        // apply writes in the background; the UI below is updated without waiting for the write.
        view.preferences.edit()
            .putString(m30.㦡(""), checkIns.joinToString(m30.㦡(""))).apply()
        // Disabling the button here blocks a second check-in for the rest of this view's life.
        view.btnCheckIn.isEnabled = false
        view.btnCheckIn.alpha = 0.56f
        view.btnCheckIn.text =
            m30.㦡("") + (checkedCount + 1) + ""
    }

    private fun onSaveClick(view: SleepWellView, it: View) {
        // On failure a toast is shown and edit mode stays on, so the rows keep the user's input.
        val valid = if (!view.validateInputs()) {
            Toast.makeText(view.context, m30.㦡(""), Toast.LENGTH_SHORT).show()
            false
        } else {
            // The list is cleared and refilled from the edit rows, so rows deleted in edit mode
            // drop out here.
            view.persons.clear()
            for (i in 0 until view.llPerson.childCount) {
                val row = view.llPerson.getChildAt(i)
                val etName = row.findViewById<EditText>(R.id.et_name)
                val etBirth = row.findViewById<EditText>(R.id.et_birth)
                view.persons.add(
                    Pair(
                        etName.editableText.toString().trim(),
                        etBirth.editableText.toString().trim()
                    )
                )
            }
            // With no separator argument, joinToString puts ", " between the name-birth pieces.
            val personsText = view.persons.joinToString {
                "${it.first.trim()}-${it.second.trim()}"
            }
            view.preferences.edit().putString(m30.㦡(""), personsText).apply()
            true
        }
        if (valid) {
            view.tvEdit.visibility = View.VISIBLE
            view.tvSave.visibility = View.GONE
            view.tvAdd.visibility = View.GONE
            // Runs after `persons` is rebuilt, because leaving edit mode redraws the display rows
            // from that list.
            view.toggleEditMode()
        }
    }

    private fun onAddClick(view: SleepWellView, it: View) {
        // A new row is added only when every existing row is valid, so at most one row can be left
        // unfinished.
        if (!view.validateInputs()) {
            return
        }
        // The list is capped at three rows: with three present, a toast is shown and nothing is
        // added.
        if (view.llPerson.childCount == 3) {
            Toast.makeText(view.context, m30.㦡(""), Toast.LENGTH_SHORT).show()
        } else {
            val row = LayoutInflater.from(view.context).inflate(
                R.layout.layout_sleep_item_edit,
                null, false
            )
            // The delete icon on a new row removes only that view, since the row has no entry in
            // `persons` yet.
            row.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                removeNewPersonRow(
                    view,
                    row, it
                )
            }
            view.llPerson.addView(row)
        }
    }

    private fun onEditClick(view: SleepWellView, it: View) {
        view.tvEdit.visibility = View.GONE
        view.tvSave.visibility = View.VISIBLE
        view.tvAdd.visibility = View.VISIBLE
        view.toggleEditMode()
    }

    /**
     * Entering edit mode rebuilds the list as editable rows filled from `persons`; leaving it
     * shows the read-only rows again.
     */
    fun toggleEditMode() {
        editMode = !editMode
        if (editMode) {
            // The display rows are cleared first so the edit rows replace them instead of being
            // added below.
            llPerson.removeAllViews()
            persons.forEach { p ->
                val row = LayoutInflater.from(context).inflate(
                    R.layout.layout_sleep_item_edit,
                    null, false
                )
                row.findViewById<EditText>(R.id.et_name).setText(p.first)
                row.findViewById<EditText>(R.id.et_birth).setText(p.second)

                // Deleting removes only the row view; the stored list changes only when Save is
                // pressed.
                row.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                    removePersonRow(
                        this,
                        row, it
                    )
                }
                llPerson.addView(row)
            }
        } else {
            refreshPersonList()
        }
    }

    /**
     * Clears and redraws the read-only rows; the countdown is worked out once, so every row shows
     * the same hours and minutes.
     */
    fun refreshPersonList() {
        llPerson.removeAllViews()
        val today = Calendar.getInstance()
        val thisYear = today.get(Calendar.YEAR)
        // The target keeps the current seconds and milliseconds and moves only the hour and minute
        // to 22:30.
        val target = Calendar.getInstance()
        target.set(Calendar.HOUR_OF_DAY, 22)
        target.set(Calendar.MINUTE, 30)
        // Once 22:30 has passed, the target moves to tomorrow, so the countdown is never negative.
        if (target.before(today)) target.add(Calendar.DAY_OF_MONTH, 1)
        // whole minutes from now until the next 22:30
        val totalMinutes =
            Math.rint((target.timeInMillis - today.timeInMillis) / 1000 / 60.0)
        // At 20:05 the gap is 145 minutes, giving 2 hours 25; at 23:00 the target is tomorrow,
        // 1410 minutes, giving 23 hours 30.
        val hour = floor(totalMinutes / 60).toInt()
        val minute = (totalMinutes - 60 * hour).toInt()
        persons.forEach { p ->
            val row = LayoutInflater.from(context).inflate(
                R.layout.layout_sleep_item,
                null, false
            )
            row.findViewById<TextView>(R.id.tv_name).text = p.first
            // Age is the current year minus the stored birth year, so a birth year 30 below the
            // current year shows 30.
            row.findViewById<TextView>(R.id.tv_age).text = (thisYear - p.second.toInt()).toString()
            row.findViewById<TextView>(R.id.tv_hour).text = hour.toString()
            row.findViewById<TextView>(R.id.tv_minute).text = minute.toString()

            llPerson.addView(row)
        }
    }
}
