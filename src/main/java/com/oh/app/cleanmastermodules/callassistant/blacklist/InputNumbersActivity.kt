/*
 * Screen where the user types one number and adds it to the call blacklist. A text watcher keeps
 * the OK button's enabled state and styling in step with whether the field holds any text. Tapping
 * OK saves a non-empty entry through CallAssistantSettings.addBlackListItems and then closes the
 * screen, as does the toolbar's up arrow. The button field is assigned after the watcher is
 * registered, so the watcher only touches it once text changes.
 */
package com.oh.app.cleanmastermodules.callassistant.blacklist

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import common.app.module.core.CallAssistantSettings
import common.app.module.core.MenuItemHelper
import common.app.module.core.StatusBarHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.callassistant.data.BlackListData
import com.oh.framework.app.base.BaseAppCompatActivity

class InputNumbersActivity : BaseAppCompatActivity() {

    private lateinit var editText: EditText
    private lateinit var okButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_assistant_input_numbers)

        with(StatusBarHelper.from(this)) {
            setTranslucent()
            setColor(ContextCompat.getColor(this@InputNumbersActivity, R.color.primary_green))
            apply()
        }
        findViewById<View>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        editText = findViewById(R.id.edit_text)
        // Only afterTextChanged does any work; it reads the field's current text rather than the
        // passed Editable, and the two other callbacks stay empty.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (editText.text.isNotEmpty()) {
                    // The check on isEnabled restyles the button only when the state actually
                    // flips, so typing further characters into a non-empty field does nothing.
                    if (!okButton.isEnabled) {
                        okButton.isEnabled = true
                        okButton.setBackgroundResource(R.drawable.primary_button_green)
                        okButton.setTextColor(ContextCompat.getColor(this@InputNumbersActivity, R.color.white_color))
                    }

                } else {
                    // Clearing the field greys the button out and disables it, so an empty number
                    // cannot be confirmed by tapping OK.
                    if (okButton.isEnabled) {
                        okButton.isEnabled = false
                        okButton.setBackgroundResource(R.drawable.primary_button_gray)
                        okButton.setTextColor(ContextCompat.getColor(this@InputNumbersActivity, R.color.black_36_transparent))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        okButton = findViewById(R.id.ok_button)
        // The entered text is saved unchanged, without trimming or format checks, and is passed as
        // both constructor arguments of the blacklist item. The screen closes whether or not
        // anything was saved.
        okButton.setOnClickListener {
            val number = editText.text.toString()
            if (!TextUtils.isEmpty(number)) {
                CallAssistantSettings.addBlackListItems(listOf(BlackListData.Item(number, number)))
            }

            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the activity, and the call is still passed on to the superclass
        // afterwards.
        if (MenuItemHelper.getItemId("", item) == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
