/*
 * Keeps one splash ad as a LitePal database row that can also be serialized; only image_url_xs can
 * be reassigned after construction.
 */
package com.obvenia.common.db

import java.io.Serializable

import org.litepal.crud.LitePalSupport

class SplashTable : LitePalSupport(), Serializable {
    val id = -1                      //广告id
    val image_url = ""            //广告图片url
    var image_url_xs = ""          //将备份图片转为url==》本地路径
    val title = ""           //广告title
    val action_content = ""   //广告跳转类型
    val type = -1                    //广告位
}
