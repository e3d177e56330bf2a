/*
 * Downloads an apk through the system DownloadManager into the app cache directory. If request
 * setup or enqueue throws, it opens the URL in the browser instead. downloadForAutoInstall builds
 * the target path from getCachePath and the file name, then deletes any old file at that path. It
 * then enqueues the request and stores the download id and path in public companion fields. These
 * fields are process-wide and each call overwrites them.
 */
package com.obvenia.upgrade.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.TextUtils

import java.io.File

class DownloadAppUtils{
    companion object {
        /**
         * 记录下载id
         */
        var downloadUpdateApkId: Long = -1

        var downloadUpdateApkFilePath: String? = ""
        /**
         * DownloadManager could not take the download: the browser downloads the apk from its URL.
         */
        private fun downloadForWebView(context: Context, url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * 使用DownloadManager下载安装包
         */
        fun downloadForAutoInstall(context: Context, url: String, fileName: String, title: String) {
            // An empty URL returns silently, with no download and no browser fallback.
            if (TextUtils.isEmpty(url)) {
                return
            }
            try {
                val downloadUri = Uri.parse(url)
                // 获取DownloadManager
                val downloadManager: DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val request: DownloadManager.Request = DownloadManager.Request(downloadUri)
                // 在系统下载管理界面中显示
                request.setVisibleInDownloadsUi(true)
                request.setTitle("\u5927\u773c\u733f" + title)
                //获取缓存路径
                val mRootDownPath = getCachePath(context)
                val file = File(mRootDownPath)
                // For example, a cache path of /data/data/pkg/cache and a file name of app.apk
                // give /data/data/pkg/cache/app.apk.
                downloadUpdateApkFilePath = if (file.absolutePath.endsWith("/")) {
                    "$mRootDownPath$fileName"
                } else {
                    mRootDownPath + File.separator + fileName
                }
                //删除之前如果存在的包
                deleteFile(downloadUpdateApkFilePath!!)
                //设置下载路径
                request.setDestinationUri(Uri.parse("file://$downloadUpdateApkFilePath"))
                // 加入下载队列
                downloadUpdateApkId = downloadManager.enqueue(request)
                // This runs only after enqueue returns.
                UploadUtils.status = true
            } catch (e: Exception) {
                e.printStackTrace()
                // By this point the path field may already hold the new value even though no
                // download was queued.
                downloadForWebView(context, url)
            }
        }
        /**
         * 删除文件
         *
         * @param fileStr
         */
        private fun deleteFile(fileStr: String): Boolean {
            return File(fileStr).delete()
        }
        /**
         * 返回/sdcard/Android/data/包名/cache
         * 或/data/data/包名/cache
         */
        private fun getCachePath(context: Context): String {
            // If externalCacheDir is null, the !! throws, and the caller's catch turns that into
            // the browser fallback.
            return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                    || !Environment.isExternalStorageRemovable()
            ) context.externalCacheDir!!.path else context.cacheDir.path
        }
    }
}
