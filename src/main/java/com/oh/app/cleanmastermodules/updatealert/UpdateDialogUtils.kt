/*
 * Runs a user-started update check and drives the update dialog and the APK install.
 * checkUpdateWithProgressDialog first requires a network connection. It then overlays a progress
 * view and blocks touches while UpdateManager.checkUpdate runs on the IO executor, and after the
 * result arrives it shows either the update dialog or a toast. The update button installs an APK
 * that is already ready, or downloads it through UpdateManager's shared progress and result
 * listeners, which must be assigned before downloadApk starts. installApk may first send the user
 * to the unknown-sources permission screen and poll until that permission is granted.
 */
package com.oh.app.cleanmastermodules.updatealert

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import common.app.module.core.AppExecutors
import common.app.module.core.ArrayUtils
import common.app.module.core.FileSizeFormatter
import common.app.module.core.ScreenUtils
import common.app.module.core.StringDecoder
import common.app.module.core.UpdateManager

import com.oh.app.R
import com.oh.app.main.MainActivity
import com.oh.device.support.AppFileProvider
import com.oh.framework.app.base.BaseAppCompatActivity

import java.io.File

import kotlin.jvm.internal.Ref
import kotlin.math.max

object UpdateDialogUtils {
    val DEFAULT_TEXT = StringDecoder.decode("")

    fun checkUpdateWithProgressDialog(activity: BaseAppCompatActivity) {
        // A SecurityException from getSystemService leaves the manager null, which the next line
        // treats as having no network.
        val connectivityManager = try {
            activity.getSystemService(StringDecoder.decode("")) as ConnectivityManager
        } catch (e: SecurityException) {
            null
        }
        // A missing manager, a missing active network or a network that is not connected all count
        // as offline, so the method shows a toast and returns before touching any views.
        val hasNetwork = connectivityManager?.activeNetworkInfo?.isConnected == true
        if (!hasNetwork) {
            Toast.makeText(
                activity,
                StringDecoder.decode(""),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The activity layout must contain R.id.constraint_layout; the progress view is inflated
        // without attaching to it and is then added by hand.
        val layout = activity.findViewById<ConstraintLayout>(R.id.constraint_layout)
        val progressDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_progress, layout, false)
        layout.addView(progressDialogView)
        // Touches on the whole window stay blocked until the posted block below clears this flag,
        // so the callback must run for the activity to accept input again.
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        val startTime = System.currentTimeMillis()
        // The callback's posted block runs after max(elapsed, 1500) ms from the moment the result
        // arrives. For example, if the check took 400 ms, the delay is max(400, 1500) = 1500 ms.
        val callback = { needUpdate: Boolean, url: String, file: File?, version: Int, versionName: String ->
            val delayTime = 1500L
            Handler().postDelayed({
                layout.removeView(progressDialogView)
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                // Any app dialog that is already open is dismissed before the result is shown.
                activity.dismissAppDialog()

                if (needUpdate) {
                    // checkUpdate must pass a non-null file whenever it reports that an update is
                    // needed.
                    val latestApkFile = file!!
                    // Records the time of this alert under UpdateManager.lastAlertTimeKey.
                    UpdateManager.prefs.putLong(UpdateManager.lastAlertTimeKey, System.currentTimeMillis())

                    val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_alert, null)
                    val updateButton = dialogView.findViewById<Button>(R.id.update_button)
                    val updateProbabilityLabel = dialogView.findViewById<TextView>(R.id.update_probability_label)
                    val updateProgressBar = dialogView.findViewById<ProgressBar>(R.id.update_progress_bar)
                    val uploadingDescLabel = dialogView.findViewById<TextView>(R.id.update_desc_label)
                    val uploadingLabel = dialogView.findViewById<TextView>(R.id.uploading_label)

                    val probabilityLabelString = SpannableString(StringDecoder.decode(""))
                    // The span is applied to characters 0 to 3 of the label text.
                    ArrayUtils.applyColorSpan(probabilityLabelString, R.color.primary_green, 0, 3)
                    updateProbabilityLabel.text = probabilityLabelString

                    val dialog = AlertDialog.Builder(activity, R.style.custom_dialog).setView(dialogView)
                        .setCancelable(true).create()
                    val versionLabel = dialogView.findViewById<TextView>(R.id.version_label)
                    versionLabel.text = StringDecoder.decode("") + versionName

                    // The views are passed along so that onUpdateClicked can swap the button for
                    // the download progress views.
                    dialogView.findViewById<View>(R.id.update_button).setOnClickListener {
                        onUpdateClicked(
                            latestApkFile, version, versionName, activity, updateButton, updateProbabilityLabel,
                            updateProgressBar, uploadingDescLabel, uploadingLabel, url
                        )
                    }
                    dialogView.findViewById<View>(R.id.close_image_view).setOnClickListener { view ->
                        onCloseClicked(activity, view)
                    }

                    // The window size is set after the dialog is shown. Its width is the screen
                    // width minus 72 dp, so a 1080 px screen at density 3 gives 1080 − 216 = 864
                    // px.
                    activity.showAppDialog(dialog)
                    dialog.window?.let { window ->
                        val width = ScreenUtils.getScreenWidth() - ArrayUtils.dpToPx(72)
                        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                } else {
                    Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_LONG)
                        .show()
                }
            }, max(System.currentTimeMillis() - startTime, delayTime))
        }

        // The check runs off the calling thread; the callback above receives its result.
        AppExecutors.ioExecutor.execute {
            UpdateManager.checkUpdate(callback)
        }
    }

    private fun onCloseClicked(activity: BaseAppCompatActivity, view: View) = activity.dismissAppDialog()

    private fun onUpdateClicked(
        file: File, version: Int, versionName: String,
        activity: BaseAppCompatActivity,
        updateButton: Button, updateProbabilityLabel: TextView,
        updateProgressBar: ProgressBar, uploadingDescLabel: TextView, uploadingLabel: TextView,
        url: String
    ) {
        // An APK that is already downloaded and matches this version is installed right away;
        // otherwise the dialog switches to progress mode and a download starts.
        if (UpdateManager.isLatestApkReady(file, version, versionName)) {
            installApk(activity, file)
        } else {
            updateButton.visibility = View.GONE
            updateProbabilityLabel.visibility = View.GONE
            updateProgressBar.visibility = View.VISIBLE
            uploadingDescLabel.visibility = View.VISIBLE
            uploadingLabel.visibility = View.VISIBLE
            // progressListener is a single shared field on UpdateManager, so assigning it replaces
            // any earlier listener. The percentage uses integer math: 5,242,880 of 20,971,520
            // bytes gives 524,288,000 / 20,971,520 = 25.
            UpdateManager.progressListener = { sofar: Long, total: Long ->
                val percentage = (sofar * 100 / total).toInt()
                updateProgressBar.progress = percentage
                val sofarStr = FileSizeFormatter.formatFileSize(sofar, true)
                val totalStr = FileSizeFormatter.formatFileSize(total, true)
                val progressString = SpannableString("$sofarStr/$totalStr")
                ArrayUtils.applyColorSpan(progressString, R.color.primary_green, 0, sofarStr.length)
                uploadingLabel.text = progressString
            }

            // On success this installs the file; on failure it toasts the localPath string. In
            // both cases it restores the button views that were hidden above.
            UpdateManager.resultListener = { succeed: Boolean, localPath: String ->
                if (succeed) {
                    installApk(activity, file)
                } else {
                    Toast.makeText(activity, localPath, Toast.LENGTH_SHORT).show()
                }

                updateButton.visibility = View.VISIBLE
                updateProbabilityLabel.visibility = View.VISIBLE
                updateProgressBar.visibility = View.GONE
                uploadingDescLabel.visibility = View.GONE
                uploadingLabel.visibility = View.GONE
            }
            // The download is started only after both listeners are assigned, so that its first
            // progress and result reports reach them.
            UpdateManager.downloadApk(url, file, version, versionName)
        }
    }

    /**
     * 弹出系统提示框进入APK的安装
     */
    fun installApk(activity: Activity, file: File) {
        StringDecoder.decode("")
        // On API 26 and above, installing an APK needs the unknown-sources permission. If that
        // permission is missing, the user is sent to its settings screen and the method polls
        // instead of installing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            try {
                /**
                 * 请求打开安装未知应用来源的权限界面引导用户开启权限
                 */
                val intent = Intent(StringDecoder.decode(""))
                // The URI is built from a decoded prefix plus this package name, so the settings
                // screen opens for this app.
                intent.data = Uri.parse(StringDecoder.decode("") + activity.packageName)
                activity.startActivity(intent)

                /**
                 * 轮询监听REQUEST_INSTALL_PACKAGES权限是否开启，时间为60s
                 * 如果检测到权限已开启，则进行安装
                 * 否则超时
                 */
                val handler = Handler(Looper.getMainLooper())
                // IntRef lets the runnable update a counter of polled milliseconds across its
                // reposts.
                val currentTime = Ref.IntRef()
                handler.postDelayed(
                    object : Runnable {
                        override fun run() {
                            StringDecoder.decode("") + currentTime.element
                            // Once the permission is granted, MainActivity is brought back to the
                            // front by clearing everything above it, and the installer is launched
                            // 100 ms later.
                            if (activity.packageManager.canRequestPackageInstalls()) {
                                val startLocalSplashAfterInstall = Intent(activity, MainActivity::class.java)
                                startLocalSplashAfterInstall.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(startLocalSplashAfterInstall)
                                StringDecoder.decode("") + currentTime.element

                                handler.postDelayed(
                                    {
                                        /**
                                         * 拉起安装界面
                                         */
                                        startApkInstall(activity, file)
                                        StringDecoder.decode("") + currentTime.element
                                    }, 100
                                )
                            } else {
                                // Each failed check adds 1000 ms, and the runnable reposts itself
                                // only while the total stays under 60,000. That gives at most 60
                                // checks, about one minute, after which polling stops without
                                // installing.
                                currentTime.element += 1000
                                if (currentTime.element < 60 * 1000) {
                                    handler.postDelayed(this, 1000)
                                }
                            }
                        }
                    }, 1000
                )
            } catch (e: Exception) {
                // Failures such as a missing settings screen are only printed, and no install is
                // attempted.
                e.printStackTrace()
            }
        } else {
            // Below API 26, or when the permission is already held, installation starts at once.
            startApkInstall(activity, file)
        }
    }

    fun startApkInstall(context: Context, file: File) {
        try {
            val installIntent = Intent(StringDecoder.decode(""))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installIntent.setDataAndType(
                    AppFileProvider.getFileUri(file),
                    StringDecoder.decode("")
                )
            } else {
                installIntent.setDataAndType(Uri.fromFile(file), StringDecoder.decode(""))
            }
            // NEW_TASK lets the start succeed when the context is not an Activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(installIntent)
        } catch (e: Exception) {
            // Launch failures are printed and otherwise ignored.
            e.printStackTrace()
        }
    }
}
