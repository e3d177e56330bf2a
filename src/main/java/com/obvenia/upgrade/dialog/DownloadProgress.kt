/*
 * Shows a centered popup that tracks the DownloadManager entry whose id is
 * DownloadAppUtils.downloadUpdateApkId. Construction binds the views and queues the first poll on
 * ProgressBarTextHandler. Each poll reads the byte counts through getDownloadPercent and writes
 * the percentage to the text and seek bar. It then reschedules itself, or stops when the download
 * reaches 100 percent or a failure dismisses the popup.
 */
package com.obvenia.upgrade.dialog

import android.app.DownloadManager
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.SeekBar
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.obvenia.upgrade.R
import com.obvenia.upgrade.update.DownloadAppUtils

import razerdp.basepopup.BasePopupWindow

/**
 * APP更新下载进度
 */
class DownloadProgress(
    private val activity: Context,
    private val versionName: String,
    private val versionCode: Int
) : BasePopupWindow(activity), View.OnClickListener {
    private var size = -1
    private lateinit var updateProgressBar: SeekBar
    private lateinit var updateProgressVersion: TextView
    private lateinit var updateProgressSize: TextView
    private lateinit var updateTotalSize: TextView

    /**
     * Handler() with no arguments binds to the constructing thread's Looper, so the popup must be
     * built on a thread that has one.
     */
    private var mHandler = ProgressBarTextHandler()

    init {
        setAllowDismissWhenTouchOutside(false)
        bindEvent()
        popupGravity = Gravity.CENTER
    }

    private fun bindEvent() {
        updateProgressBar = findViewById(R.id.updateProgressBar)
        updateProgressVersion = findViewById(R.id.updateProgressVersion)
        updateProgressSize = findViewById(R.id.updateProgressSize)
        updateTotalSize = findViewById(R.id.updateTotalSize)
        updateProgressBar.setPadding(0, 0, 0, 0)
        updateProgressVersion.text = "${versionName}Build($versionCode)"
        // The first poll fires 100 ms after construction; if the popup is not showing by then, no
        // further polls are sent.
        mHandler.sendEmptyMessageDelayed(1, 100)
    }

    override fun onClick(v: View) {
    }

    /**
     * The show and dismiss animations mirror each other, translating from 1 to 0 and back with the
     * same duration argument.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1F, 0F, 50)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0F, 1F, 50)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.download_progress)
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * 获取下载进度
     */
    fun getDownloadPercent(): Long {
        // Stays 0 when no row matches the id or when anything below throws.
        var percent: Long = 0
        try {
            val downloadManager =
                activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val cursor =
                downloadManager.query(
                    DownloadManager.Query().setFilterById(DownloadAppUtils.downloadUpdateApkId)
                )
            if (cursor.moveToFirst()) {
                val columnIndexDownloadSoFar =
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val columnIndexTotalSize =
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val downloadSize = cursor.getLong(columnIndexTotalSize)
                val downloadSoFar = cursor.getLong(columnIndexDownloadSoFar)
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                cursor.close()
                // A failed download counts as a failure here too.
                check(status != DownloadManager.STATUS_FAILED) { "download failed" }
                // Integer division truncates: 3,500,000 of 7,000,000 bytes gives 50, and 6,999,999
                // gives 99, so 100 appears only once every byte is in; a total of 0 throws
                // ArithmeticException, caught below.
                percent = downloadSoFar * 100 / downloadSize
            }
        } catch (t: Throwable) {
            // The failed-status check, a missing service or column, and a zero total all end here:
            // logged, popup dismissed, 0 returned.
            LogUtils.e("download err: ${t.message}")
            dismiss()
        }
        return percent
    }


    inner class ProgressBarTextHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Each call is a fresh query, so the text, the bar and the stop test may see
                    // different values.
                    updateTotalSize.text = "${getDownloadPercent()}%"
                    updateProgressBar.progress = getDownloadPercent().toInt()
                    // Polling stops at exactly 100 or once a failure has closed the popup; any other
                    // value schedules the next poll one second later.
                    if (getDownloadPercent().toInt() == 100) {
                        dismiss()
                    } else if (isShowing) {
                        mHandler.sendEmptyMessageDelayed(1, 1000)
                    }
                }
            }
        }
    }

}
