/*
 * Builds deep-link URIs that open route planning in map apps, and checks whether any of three map
 * app packages is on the device. The parse methods only splice their arguments into fixed URI
 * strings. isInstallMap calls isInstalled once per package name.
 */
package com.obvenia.common.utils

import android.content.Context
import android.net.Uri

object MapUtils {

    val BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap"
    val AUTONAVI_PACKAGENAME = "com.autonavi.minimap"//高德地图的包名
    val TencentMAP_PACKAGENAME = "com.tencent.map"//腾讯地图

    fun parseNaviUri(slat: Double, slon: Double, sname: String,
                      dlat: Double, dlon: Double, dname: String): Uri {
        return Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=${slat}&slon=${slon}&sname=${sname}"
                + "&did=BGVIS2&dlat=${dlat}&dlon=${dlon}&dname=${dname}&dev=0&t=0")
    }

    fun parseBaiduUri(lat: Double, lon: Double, origin: String, destination: String): Uri {
        // The coordinate pair and the origin text are both sent under the origin key, in that
        // order, and the mode is always driving.
        return Uri.parse("baidumap://map/direction?origin=${lat},${lon}&origin=${origin}" +
                "&destination=${destination}&mode=driving&src=andr.baidu.openAPIdemo")
    }

    /**
     * 判断是否安装了导航地图应用
     */
    fun isInstallMap(context: Context): Boolean {
        // Stops at the first package found, but each isInstalled call fetches the whole
        // installed-package list again.
        return isInstalled(context, BAIDUMAP_PACKAGENAME)
                || isInstalled(context, AUTONAVI_PACKAGENAME)
                || isInstalled(context, TencentMAP_PACKAGENAME)
    }
    /**
     * 判断是否安装了指定包名的应用
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        //获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0)
        // A null package list counts as not installed; otherwise the name must match exactly, case
        // included.
        return if (pinfo != null) {
            pinfo.any { packageName == it.packageName }
        } else false
    }
}
