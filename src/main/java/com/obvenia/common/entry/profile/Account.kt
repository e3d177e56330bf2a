/*
 * Holds a user profile as flat fields: auth token and expiry, birthday, gender, status codes,
 * mobile, nickname, head image and per-platform social fields.
 */
package com.obvenia.common.entry.profile

/**
 * openId is the only field with a default (empty string), and var fields can be changed in place
 * after construction.
 */
data class Account(
    var auth_token: String?,
    var auth_token_expire: String?,
    var birthday: String?,
    val qq_head_image: String?,
    val qq_nickname: String?,
    val qq_yes: String?,
    val status: Int,
    var auth_status: Int,
    var user_gender: Int,
    var user_head_image: String?,
    val user_id: String?,
    val user_mobile: String?,
    var user_nickname: String?,
    val user_zone: String?,
    val wechat_head_image: String?,
    val wechat_nickname: String?,
    val wechat_yes: String?,
    val weibo_head_image: String?,
    val weibo_nickname: String?,
    val weibo_yes: String?,
    var openId:String = ""
)
