/*
 * Reacts to a download-complete broadcast for the update apk. It skips other download ids, checks
 * that the DownloadManager row reports success, and then opens the stored apk file with an install
 * view intent.
 */
package com.obvenia.upgrade.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * DownloadManager reports the apk queued by DownloadAppUtils.downloadForAutoInstall: start its install
 * once it has arrived.
 */
class InstallApkReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts for any other download end here.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != DownloadAppUtils.downloadUpdateApkId) return
        UploadUtils.status = false
        // A failed download is reported too: only a successful one is installed.
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            .query(DownloadManager.Query().setFilterById(DownloadAppUtils.downloadUpdateApkId)).use {
                // An empty cursor also ends here, and use closes the cursor on either path.
                if (!it.moveToFirst() || it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) return
            }
        // Without a stored path there is nothing to install.
        val file = File(DownloadAppUtils.downloadUpdateApkFilePath ?: return)
        // From Android N a file uri can't be handed to another app, so a content uri from the
        // package's fileprovider authority is used.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else Uri.fromFile(file)
        // A receiver context needs NEW_TASK to start an activity, and the read grant lets the
        // installer open the content uri.
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
