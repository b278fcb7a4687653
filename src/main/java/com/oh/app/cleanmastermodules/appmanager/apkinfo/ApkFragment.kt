/*
 * Fills the APK tab in two steps. A background thread walks external storage for .apk files and
 * checks which packages are installed. The main thread then groups the files under two headers and
 * shows the non-empty ones. Checking items updates the delete button through onSelectionChanged,
 * and the button deletes the checked files. The released flag, set when the view goes, stops the
 * walk and drops its result.
 */
package com.oh.app.cleanmastermodules.appmanager.apkinfo

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import common.app.module.core.FileSizeFormatter
import core.app.module.common.SelectionListener
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.File
import java.util.Locale

/** The app manager's "APK" tab: APK files on external storage, by whether their app is installed; checked ones are deleted. */
class ApkFragment : Fragment(), SelectionListener {
    val heads = ArrayList<ApkInfoHead>()
    private lateinit var adapter: FlexibleAdapter<IFlexible<*>>
    private lateinit var actionButton: Button
    /**
     * Written on the main thread and read by the scan thread, hence volatile.
     */
    @Volatile
    private var released = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.app_manager_list, container, false)
        adapter = FlexibleAdapter(ArrayList<IFlexible<*>>())
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ApkFragment.adapter
        }
        actionButton = view.findViewById(R.id.action_button)
        actionButton.setOnClickListener { deleteSelected() }
        // Runs once with no heads, so the button starts disabled with the bare label.
        onSelectionChanged()
        val context = requireContext()
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val pm = context.packageManager
            // Largest files come first, and that order survives the split into groups. An APK the
            // package manager can't parse counts as not installed.
            val found = findApks(Environment.getExternalStorageDirectory()).sortedByDescending { it.length() }.map { file ->
                file to (pm.getPackageArchiveInfo(file.path, 0)?.packageName?.let { isInstalled(pm, it) } ?: false)
            }
            handler.post {
                // The view may be gone by the time the scan ends.
                if (released) return@post
                // items keep a main-thread handler: made here
                val installed = ApkInfoHead(context, getString(R.string.app_manager_apk_group_installed))
                val notInstalled = ApkInfoHead(context, getString(R.string.app_manager_apk_group_not_installed))
                found.forEach { (file, isInstalled) ->
                    (if (isInstalled) installed else notInstalled).addItem(ApkInfoItem(context, file.path, file.length(), file.lastModified()))
                }
                // Empty groups are left out. Each shown header reports checks back here and starts
                // expanded.
                listOf(installed, notInstalled).filter { it.subItems.isNotEmpty() }.forEach {
                    it.changeListener = this
                    it.isExpanded = true
                    heads.add(it)
                }
                // Only the first shown header hides its top spacing, for example the not-installed
                // header when no APK is installed.
                heads.firstOrNull()?.topSpaceHidden = true
                adapter.updateDataSet(ArrayList<IFlexible<*>>(heads))
                adapter.expandAll()
            }
        }.start()
        return view
    }

    override fun onDestroyView() {
        released = true
        heads.forEach { head -> head.subItems.forEach { it.released = true } }
        super.onDestroyView()
    }

    override fun onSelectionChanged() {
        // Sums the sizes of checked items across both groups. For example, 12 MB and 3 MB checked
        // give the delete text, a space and the formatted 15 MB.
        val size = heads.sumOf { head -> head.subItems.filter { it.selected }.sumOf { it.size } }
        actionButton.isEnabled = size > 0
        actionButton.text = getString(R.string.app_manager_delete) + if (size > 0) " " + FileSizeFormatter.format(size, true) else ""
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    private fun deleteSelected() {
        heads.forEach { head ->
            head.subItems.filter { it.selected }.forEach {
                // filter built a separate list, so removeItem doesn't disturb this loop. A file
                // that is already gone is dropped too, while one that fails to delete stays listed
                // and checked.
                if (File(it.apkPath).delete() || !File(it.apkPath).exists()) head.removeItem(it)
            }
        }
        // A header left with no items disappears.
        heads.removeAll { it.subItems.isEmpty() }
        adapter.updateDataSet(ArrayList<IFlexible<*>>(heads))
        adapter.expandAll()
        onSelectionChanged()
    }

    private fun findApks(dir: File): List<File> {
        val found = ArrayList<File>()
        // An unreadable folder gives null and is skipped.
        dir.listFiles()?.forEach {
            // Stops early when the view is gone, and each level returns what it found so far.
            if (released) return found
            // Recurses into folders. The extension match ignores case, so Game.APK counts.
            if (it.isDirectory) found.addAll(findApks(it))
            else if (it.extension.lowercase(Locale.US) == "apk") found.add(it)
        }
        return found
    }

    /**
     * A NameNotFoundException means not installed.
     */
    private fun isInstalled(pm: PackageManager, packageName: String) = try {
        pm.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
