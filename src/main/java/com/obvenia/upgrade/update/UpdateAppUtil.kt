/*
 * Checks whether a newer build exists and, if the server asks for it, shows an upgrade dialog.
 * updateApp calls getAPPServerVersion, which requests the server version through MCHttpManager and
 * calls back only when the server's version_code is higher than the installed one. The callback
 * sets the shared needUpdate flag and builds the dialog. Confirm starts a download unless
 * UploadUtils.status is set, and cancel closes the app when upgradeWay is 2. A request error is
 * only logged, so nothing is shown.
 */
package com.obvenia.upgrade.update

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.upgrade.UpdateDialogFragment
import com.obvenia.upgrade.entry.VersionEntry
import com.obvenia.upgrade.network.Upgrade
import kotlin.system.exitProcess

class UpdateAppUtil {
    companion object {
        /**
         * It is written only inside the asynchronous callback, so it stays false until a newer
         * version answer arrives.
         */
        internal var needUpdate = false

        /**
         * 获取当前应用版本号
         */
        fun getAPPLocalVersion(ctx: Context): Int {
            val pm = ctx.packageManager
            var versionCode = 0
            try {
                val pi = pm.getPackageInfo(ctx.packageName, 0)
                versionCode = pi.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return versionCode
        }
        /**
         * 获取服务器版本号
         */
        private fun getAPPServerVersion(context: Context,callBack:VersionCallBack) {
            val newVersion = MCHttpManager.create(Upgrade::class.java).getNewVersion()
            MCHttpManager.request(newVersion,object :ListCallback<VersionEntry>{
                override fun onResponse(data: VersionEntry) {
                    // The comparison is strict: local 12 against server 12 gives no callback,
                    // while server 13 does.
                    if(getAPPLocalVersion(context)<data.data.version_code){
                        // The server's versionCode field fills the versionName parameter, which
                        // later titles the dialog and names the download.
                        callBack.callBack(data.data.version_code,data.data.url,data.data.versionCode,data.data.content,data.data.upgrade_way)
                    }
                }

                override fun onError(state: Int, msg: String) {
                    LogUtils.e(state.toString() + " | "+ msg)
                }
            })
        }



        /**
         * Asks the server for its version; the answer arrives later, so whether a dialog is shown is
         * known only then (see needUpdate).
         */
        fun updateApp(context: Context, status:Int) {
            getAPPServerVersion(context,object :VersionCallBack{
                override fun callBack(versionCode: Int, apkurl: String, versionName: String, versionDetail: String, upgradeWay: Int) {
                    // With upgradeWay 0 nothing is shown even though the server version is newer;
                    // any other value opens the dialog.
                    needUpdate = upgradeWay!=0
                    if(needUpdate){
                        val updateDialogFragment = UpdateDialogFragment(context, versionCode, "发现新版本$versionName", versionDetail,upgradeWay,object :ConfrimCancleCallback{
                            override fun confirm() {
                                // While UploadUtils.status is true, confirm only shows a toast
                                // instead of starting a second download.
                                if(UploadUtils.status){
                                    ToastHelper.showShort("正在下载中。。")
                                }else{
                                    DownloadAppUtils.downloadForAutoInstall(context, apkurl, "dayanyuan.apk",versionName)
                                }
                            }

                            override fun cancle() {
                                // Only upgradeWay 2 makes cancel restart the package and end the
                                // process, which blocks further use of the installed build; other
                                // values just close the dialog.
                                if(2==upgradeWay){
                                    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                    am.restartPackage(context.packageName)
                                    exitProcess(0)
                                }
                            }

                        })
                        // The context must be a BaseActivity, since its fragment manager hosts the
                        // dialog.
                        updateDialogFragment.show((context as BaseActivity).supportFragmentManager, "dialog")
                    }
                }
            })
        }

        interface VersionCallBack{
            fun callBack(versionCode:Int, apkurl:String, versionName:String, versionDetail:String, upgradeWay:Int)
        }
    }
}
