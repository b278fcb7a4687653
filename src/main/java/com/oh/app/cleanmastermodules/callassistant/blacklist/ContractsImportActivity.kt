/*
 * Lets the user pick contacts to add to the call blacklist. onCreate sets up the list, then either
 * asks for a permission or starts a background thread. That thread reads every contact's phone
 * numbers, leaves out numbers already blacklisted and hands the rest to the main thread through
 * handler. There they are appended to items, the list the adapter shows. Tapping rows toggles
 * selection and the OK button's state, and OK saves the selected numbers and closes the screen.
 */
package com.oh.app.cleanmastermodules.callassistant.blacklist

import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import core.app.module.common.CallAssistantSettings
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringHelper

import com.oh.app.R
import com.oh.app.cleanmastermodules.callassistant.data.BlackListData
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class ContractsImportActivity : BaseAppCompatActivity() {

    companion object {

        // Collects the phone numbers of all contacts that are not blacklisted yet; runs off the UI thread
        private fun queryContracts(activity: ContractsImportActivity,
                                   blackList: ArrayList<String>,
                                   curItems: ArrayList<ContractsItem>) {
            // Returns whether reading should go on: false once the activity is finishing, which
            // ends both cursor loops. Numbers are compared with spaces stripped, and a number that
            // appears twice in the contacts is added twice.
            val addContact: (String, String) -> Boolean = { name: String,
                                                                             phone: String ->
                val phoneNumber = phone.replace(" ", "")
                val contactItem = ContractsItem(name, phoneNumber)
                if (!blackList.contains(phoneNumber)) {
                    curItems.add(contactItem)
                }
                !activity.isFinishing
            }
            // Reads each contact's id and name. A null cursor skips straight to posting an empty
            // result.
            val contactCursor: Cursor? = BaseApplication.getContext().contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                    arrayOf(StringHelper.decode(""), StringHelper.decode("")), null, null, null)
            if (contactCursor != null) {
                var shouldContinue = true
                while (shouldContinue && contactCursor.moveToNext()) {
                    val id = contactCursor.getLong(0)
                    val name = contactCursor.getString(1) ?: ""
                    StringHelper.decode("")
                    StringHelper.decode("")
                    // Each contact gets its own query for phone rows, selected by appending its id
                    // to the selection string.
                    val phoneCursor: Cursor? = BaseApplication.getContext().contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            arrayOf(StringHelper.decode("")),
                            StringHelper.decode("") + id, null, null)
                    if (phoneCursor != null) {
                        while (shouldContinue && phoneCursor.moveToNext()) {
                            val phone = phoneCursor.getString(0) ?: ""
                            StringHelper.decode("") + phone
                            shouldContinue = addContact(name, phone)
                        }
                        // Each phone cursor is closed before moving to the next contact, including
                        // when its loop stopped early.
                        phoneCursor.close()
                    }
                }
                contactCursor.close()
            }

            // Nothing is posted if the activity is already finishing.
            if (activity.isFinishing) {
                return
            }
            // The adapter is only touched on the main thread. Results therefore go through
            // handler, which is bound to the thread that created the activity.
            activity.handler.post {
                showContacts(activity, curItems)
            }
        }

        private fun showContacts(activity: ContractsImportActivity, curItems: ArrayList<ContractsItem>) {
            // This is checked again because the activity may finish between the post and this run.
            if (!activity.isFinishing) {
                activity.items.addAll(curItems)
                activity.adapter.updateDataSet(activity.items, false)
            }
        }

        /**
         * Gathers every checked row from the adapter. With none checked, nothing is saved and the
         * screen stays open.
         */
        private fun saveSelectedContacts(activity: ContractsImportActivity, view: View) {
            val items = ArrayList<BlackListData.Item>()
            activity.adapter.currentItems.forEach {
                if (it.selected) {
                    items.add(BlackListData.Item(it.phoneNumber, it.name))
                }
            }
            if (items.isNotEmpty()) {
                CallAssistantSettings.saveBlackList(items)
                activity.finish()
            }
        }
    }

    private val handler = Handler()
    /**
     * Backing list shared with the adapter; it is filled only on the main thread, by showContacts.
     */
    private val items = ArrayList<ContractsItem>()
    private lateinit var adapter: FlexibleAdapter<ContractsItem>
    private lateinit var okButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_assistant_contracts_import)
        StatusBarHelper.attach(this).apply {
            this.setTranslucent()
            this.setDarkText()
        }
        findViewById<View>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        okButton = findViewById(R.id.ok_button)

        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
        adapter = FlexibleAdapter(items)
        // Toggles the tapped row by indexing items with the adapter position, which lines up while
        // the adapter shows items unfiltered. It then refreshes that row and the OK button.
        adapter.addListener(FlexibleAdapter.OnItemClickListener { _, position ->
            items[position].selected = !items[position].selected
            adapter.notifyItemChanged(position)
            updateOkButton()
            return@OnItemClickListener true
        })
        recyclerView.adapter = adapter
        okButton.setOnClickListener {
            saveSelectedContacts(this, it)
        }
        // On versions below M the query starts at once without a request. The request code 0 is
        // not checked when the result comes back.
        if (ContextCompat.checkSelfPermission(this, StringHelper.decode("")) !=
                PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(StringHelper.decode("")), 0)
        } else {
            startQueryContracts()
        }
        // No row is selected yet, so the button starts disabled.
        updateOkButton()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The query starts only if the requested permission was granted; on denial the list stays
        // empty.
        for ((index, permission) in permissions.withIndex()) {
            if (StringHelper.decode("") == permission && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                startQueryContracts()
                break
            }
        }
    }

    private fun updateOkButton() {
        if (adapter.currentItems.any { it.selected }) {
            okButton.isEnabled = true
            okButton.setBackgroundResource(R.drawable.primary_button_green)
            okButton.setTextColor(ContextCompat.getColor(this, R.color.white_color))
        } else {
            okButton.isEnabled = false
            okButton.setBackgroundResource(R.drawable.primary_button_gray)
            okButton.setTextColor(ContextCompat.getColor(this, R.color.black_36_transparent))
        }
    }

    private fun startQueryContracts() {
        val curItems = ArrayList<ContractsItem>()
        // The blacklist numbers are copied on the main thread before the worker starts, so the
        // worker reads its own list.
        val blackList: ArrayList<String> = ArrayList()
        CallAssistantSettings.blackList().forEach {
            blackList.add(it.phoneNumber)
        }
        // A plain thread keeps the contact queries off the UI thread. curItems is touched only by
        // that thread until it is posted back.
        Thread(Runnable {
            queryContracts(this@ContractsImportActivity, blackList,
                    curItems)
        }).start()
    }

}
