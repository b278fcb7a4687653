/*
 * Lists installed apps reported by AppInternalTask, biggest first, and sends checked ones to the
 * system uninstall dialog. Items are added as the task reports them and are shown once it
 * finishes. onResume drops apps that are no longer installed, and onSelectionChanged keeps the
 * button's count current.
 */
package com.oh.app.cleanmastermodules.appmanager.appinfo

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.clean.api.AppInternalTask
import com.oh.clean.data.AppStorageInfo
import common.app.misc.core.Refreshable
import eu.davidea.flexibleadapter.FlexibleAdapter

/** The app manager's "apps" tab: installed apps with their sizes; the checked ones are uninstalled. */
class AppFragment : Fragment(), Refreshable {
    val items = ArrayList<AppInfoItem>()
    private lateinit var adapter: FlexibleAdapter<AppInfoItem>
    private lateinit var actionButton: Button
    private val task = AppInternalTask(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.app_manager_list, container, false)
        // The adapter is built on items itself, and later updates pass the same list.
        adapter = FlexibleAdapter(items)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AppFragment.adapter
        }
        actionButton = view.findViewById(R.id.action_button)
        actionButton.setOnClickListener { uninstallChecked() }
        onSelectionChanged()
        val context = requireContext()
        task.setCallback(object : AppInternalTask.Callback {
            override fun onAppFound(info: AppStorageInfo) {
                // The total adds APK, data and cache sizes, for example 40 MB + 10 MB + 5 MB = 55
                // MB.
                items.add(AppInfoItem(context, info.packageName, info.appName, info.apkSize + info.dataSize + info.cacheSize).also {
                    it.checkListener = this@AppFragment
                })
            }

            override fun onFinished() {
                // Sorted and shown only when the task is done.
                items.sortByDescending { it.totalSize }
                adapter.updateDataSet(items)
            }
        })
        task.start()
        return view
    }

    /** Apps uninstalled meanwhile leave the list. */
    override fun onResume() {
        super.onResume()
        val pm = requireContext().packageManager
        // Refreshes only when something was removed, for example after returning from an uninstall
        // dialog.
        if (items.removeAll { !isInstalled(pm, it.packageName) }) {
            adapter.updateDataSet(items)
            onSelectionChanged()
        }
    }

    override fun onDestroyView() {
        task.cancel()
        items.forEach { it.released = true }
        super.onDestroyView()
    }

    override fun onSelectionChanged() {
        val checked = items.count { it.checked }
        actionButton.isEnabled = checked > 0
        // For example, two checked apps read as the uninstall text followed by (2).
        actionButton.text = getString(R.string.app_manager_uninstall) + if (checked > 0) " ($checked)" else ""
    }

    private fun uninstallChecked() {
        items.filter { it.checked }.forEach {
            // Sends one uninstall request per checked app. The list changes only later, in
            // onResume.
            startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:" + it.packageName)))
        }
    }

    /**
     * A NameNotFoundException means the app is gone.
     */
    private fun isInstalled(pm: PackageManager, packageName: String) = try {
        pm.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
