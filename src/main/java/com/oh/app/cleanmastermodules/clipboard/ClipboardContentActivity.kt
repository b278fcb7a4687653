/*
 * Shows one saved clipboard entry, taken from the launching intent, with its formatted time and
 * text, and lets the user delete it. Deleting removes the entry through ClipboardDataManager,
 * opens the done page with a "deleted" message and then closes this screen.
 */
package com.oh.app.cleanmastermodules.clipboard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import c.a.m.c.ClipboardDataManager
import c.a.m.c.MenuItemHelper
import c.a.m.c.StatusBarHelper
import c.a.m.c.StringHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.clipboard.data.ClipboardItemInfo
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.framework.app.base.BaseAppCompatActivity

class ClipboardContentActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clipboard_content)

        StatusBarHelper.attach(this).apply {
            setTranslucent()
            adjustPadding()
        }
        findViewById<ViewGroup>(R.id.root_view).apply {
            setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        // The launching intent must carry a ClipboardItemInfo extra under this name. If it is
        // missing, the non-null assertion throws and the screen never shows.
        val itemInfo = intent.getParcelableExtra<ClipboardItemInfo>(StringHelper.decode(""))!!
        findViewById<TextView>(R.id.time_label).text = ClipboardDataManager.formatTime(itemInfo.timestamp)
        findViewById<TextView>(R.id.content_label).text = itemInfo.content
        findViewById<View>(R.id.delete_button).setOnClickListener { deleteItem(itemInfo, this, it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (MenuItemHelper.decodeMenuItem("", item)) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Static so the click listener passes in the activity and entry explicitly. Order matters:
         * the data is changed first, then the done page is launched, then this screen finishes so
         * it is not left showing a removed entry.
         */
        private fun deleteItem(itemInfo: ClipboardItemInfo, activity: ClipboardContentActivity, view: View?) {
                ClipboardDataManager.remove(itemInfo)
                // The stored last content is cleared only when it equals the deleted text.
                // Deleting any other entry leaves it untouched.
                if (itemInfo.content == ClipboardDataManager.lastContent) {
                    ClipboardDataManager.clearLastContent()
                }
                val param = DonePageUtils.DoneParam()
                param.title = activity.getString(R.string.clipboard_manager)
                val alertMsg = activity.getString(R.string.deleted)
                MenuItemHelper.reportDone("", alertMsg, param, alertMsg)
                DonePageUtils.startPreActivity(activity, param, StringHelper.decode(""))

                activity.finish()
            }
    }

}
