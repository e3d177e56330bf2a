// Local stand-in for the app's server: sign-in by SMS code, third-party bindings, profile, cancellation,
// favourites, feedback and the notice centre.
package stubserver

private val MOBILE = Regex("^1[3-9]\\d{9}$")
private val PLATFORMS = mapOf("qq" to "QQ", "wx" to "微信", "wb" to "微博")
private const val BANNED = "该账号已被禁用，如有疑问请联系客服：01055501000"

/** The signed-in caller, or -14 (login expired). */
fun user(st: State, r: Req): Account = st.userOf(r.token) ?: fail(-14, "登录已失效，请重新登录")

fun accountJson(a: Account, token: String): Map<String, Any> {
    val json = linkedMapOf<String, Any>(
        "auth_token" to token, "auth_token_expire" to "2592000", "user_id" to a.userId, "user_mobile" to a.mobile,
        "user_nickname" to a.nickname, "user_head_image" to a.headImage, "user_gender" to a.gender, "birthday" to a.birthday,
        "user_zone" to "", "status" to if (a.banned) 0 else 1, "auth_status" to a.authStatus
    )
    for ((platform, prefix) in listOf("qq" to "qq", "wx" to "wechat", "wb" to "weibo")) {
        val b = a.bindings[platform]
        json["${prefix}_yes"] = if (b != null) "1" else "0"
        json["${prefix}_nickname"] = b?.nickname ?: ""
        json["${prefix}_head_image"] = b?.headImage ?: ""
    }
    return json
}

private fun mobileOf(r: Req) = r.str("mobile").also { if (!MOBILE.matches(it)) fail(0, "请输入正确的手机号") }

private fun checkCode(st: State, mobile: String, r: Req) {
    val code = r.str("verify_code")
    if (code.isEmpty()) fail(0, "请输入验证码")
    if (!st.takeSmsCode(mobile, code)) fail(0, "验证码错误或已失效")
}

private fun platformOf(r: Req): String {
    val platform = r.str("platform")
    if (platform !in PLATFORMS) fail(0, "不支持的登录方式")
    if (r.str("openid").isEmpty()) fail(0, "授权信息不完整，请重新授权")
    return platform
}

private fun binding(r: Req) = Binding(r.str("openid"), r.str("unionid"), r.str("nickname"), r.str("head_image"))
private fun ownerOf(st: State, platform: String, openid: String) = st.accounts.values.find { it.bindings[platform]?.openid == openid }

private fun signIn(st: State, a: Account, msg: String): Ok {
    if (a.banned) fail(-13, BANNED)
    return Ok(accountJson(a, st.login(a)), msg)
}

/** Why an account can't be cancelled yet (empty when it can). */
private fun reasons(st: State, a: Account): List<Map<String, String>> {
    val open = st.orders.values.filter { it.userId == a.userId }.onEach { st.refresh(it) }.count { it.status in listOf(0, 1, 11) }
    return if (open == 0) emptyList()
    else listOf(mapOf("title" to "存在未完成的订单", "subtitle" to "您有${open}个未完成的订单，请完成或取消后再申请注销"))
}

private fun messages(st: State, a: Account, page: Int, size: Int): Map<String, Any> {
    val p = Page(a.messages, page, size)
    return mapOf("limit" to p.size, "page" to p.page, "pageSize" to p.pages, "total" to p.total, "notices" to p.items.map {
        mapOf("id" to it.id, "type" to it.type, "order_id" to it.orderId, "title" to it.title, "content" to it.content,
            "time" to st.format(it.time))
    })
}

private fun unread(list: List<Notice>) = mapOf("unread_num" to list.count { !it.read })

internal fun LocalServer.accountRoutes() {
    on("account/sms/send") { st, r ->
        st.issueSmsCode(mobileOf(r))
        Ok(null, "验证码已发送")
    }
    on("account/login/mobileV2") { st, r ->
        val mobile = mobileOf(r)
        checkCode(st, mobile, r)
        signIn(st, st.byMobile(mobile) ?: st.createAccount(mobile), "登录成功")
    }
    on("account/login/unionV2") { st, r ->
        val platform = platformOf(r)
        val a = ownerOf(st, platform, r.str("openid")) ?: fail(2, "请先绑定手机号")
        signIn(st, a, "登录成功")
    }
    on("account/mobile/bindingV2") { st, r ->
        val platform = platformOf(r)
        val mobile = mobileOf(r)
        checkCode(st, mobile, r)
        val owner = ownerOf(st, platform, r.str("openid"))
        if (owner != null && owner.mobile != mobile) fail(0, "该${PLATFORMS[platform]}账号已绑定其他手机号")
        val a = st.byMobile(mobile) ?: st.createAccount(mobile).apply {
            if (r.str("nickname").isNotEmpty()) nickname = r.str("nickname")
            if (r.str("head_image").isNotEmpty()) headImage = r.str("head_image")
        }
        if (a.banned) fail(-13, BANNED)
        val old = a.bindings[platform]
        if (old != null && old.openid != r.str("openid")) fail(0, "该手机号已绑定其他${PLATFORMS[platform]}账号")
        a.bindings[platform] = binding(r)
        signIn(st, a, "绑定成功")
    }
    on("account/union/bindingV2") { st, r ->
        val a = user(st, r)
        val platform = platformOf(r)
        val owner = ownerOf(st, platform, r.str("openid"))
        if (owner != null && owner !== a) fail(0, "该${PLATFORMS[platform]}账号已绑定其他手机号")
        a.bindings[platform] = binding(r)
        Ok(accountJson(a, r.token), "绑定成功")
    }
    on("account/union/unbindV2") { st, r ->
        val a = user(st, r)
        val platform = r.str("platform")
        a.bindings.remove(platform) ?: fail(0, "尚未绑定${PLATFORMS[platform] ?: "该"}账号")
        Ok(accountJson(a, r.token), "解绑成功")
    }
    on("account/logout") { st, r ->
        st.sessions.remove(r.token)
        Ok(null, "已退出登录")
    }
    on("account/clearAuth") { st, r ->
        user(st, r).authStatus = 0
        Ok(null, "已解除实名认证")
    }
    on("account/getAccountInfo") { st, r -> mapOf("message" to reasons(st, user(st, r))) }
    on("account/verifyCode") { st, r ->
        val a = user(st, r)
        if (!st.takeSmsCode(a.mobile, r.str("verify_code"))) fail(0, "验证码错误或已失效")
        a.cancelVerified = true
        Ok(null, "验证成功")
    }
    on("account/clearAccount") { st, r ->
        val a = user(st, r)
        if (!a.cancelVerified) fail(0, "请先完成短信验证")
        reasons(st, a).firstOrNull()?.let { fail(0, it.getValue("subtitle")) }
        st.accounts.remove(a.userId)
        st.sessions.values.removeAll { it == a.userId }
        st.orders.values.removeAll { it.userId == a.userId }
        Ok(null, "账号已注销")
    }
    on("user/authId/index") { st, r ->
        val a = user(st, r)
        val face = r.files["id_face"]
        val back = r.files["id_back"]
        if (face == null || back == null) fail(0, "请上传身份证正反两面照片")
        st.uploads["id_${a.userId}_face.jpg"] = face.bytes
        st.uploads["id_${a.userId}_back.jpg"] = back.bytes
        a.authStatus = 1
        Ok(accountJson(a, r.token), "实名认证成功")
    }
    on("profile/modify/avatar") { st, r ->
        val a = user(st, r)
        val file = r.files["avatar_resource"] ?: fail(0, "请选择头像图片")
        val name = "avatar_${a.userId}_${st.nextId()}.${file.fileName.substringAfterLast('.', "jpg")}"
        st.uploads[name] = file.bytes
        a.headImage = st.base + "uploads/" + name
        Ok(accountJson(a, r.token), "头像修改成功")
    }
    on("profile/modify") { st, r ->
        val a = user(st, r)
        val gender = r.str("user_gender").takeIf { it.isNotEmpty() }?.let { g -> g.toIntOrNull()?.takeIf { it in 0..2 } ?: fail(0, "性别参数错误") }
        val birthday = r.str("birthday").takeIf { it.isNotEmpty() && it != "null" }
        val nickname = r.str("user_nickname")
        if (birthday != null && !Regex("\\d{4}-\\d{1,2}-\\d{1,2}").matches(birthday)) fail(0, "生日格式不正确")
        if (nickname.length > 16) fail(0, "昵称不能超过16个字")
        if (a.authStatus == 1 && ((gender != null && gender != a.gender) || (birthday != null && birthday != a.birthday))) {
            fail(0, "已实名认证，性别和生日不可修改")
        }
        gender?.let { a.gender = it }
        birthday?.let { a.birthday = it }
        if (nickname.isNotEmpty()) a.nickname = nickname
        Ok(accountJson(a, r.token), "修改成功")
    }
    on("profile/modify/mobile") { st, r ->
        val a = user(st, r)
        val mobile = mobileOf(r)
        checkCode(st, mobile, r)
        if (st.byMobile(mobile).let { it != null && it !== a }) fail(0, "该手机号已被其他账号使用")
        a.mobile = mobile
        Ok(accountJson(a, r.token), "手机号修改成功")
    }
    on("profile/getInfo") { st, r -> Ok(accountJson(user(st, r), r.token), "success") }
    on("profile/favorites_list") { st, r ->
        val name = r.str("film_name")
        val films = user(st, r).favorites.mapNotNull { st.films[it] }.filter { name.isEmpty() || it.film_name.contains(name) }
        val p = Page(films, r.int("page", 1), r.int("page_size", 15))
        mapOf("total_count" to p.total, "total_pages" to p.pages, "films" to p.items.map {
            mapOf("id" to it.id, "title" to it.film_name, "pic" to st.poster(it), "class" to it.clazz, "director" to it.director,
                "actor" to it.actor)
        })
    }
    on("movies/add_favorite") { st, r ->
        val a = user(st, r)
        val film = st.films[r.str("film_id")] ?: fail(0, "影片不存在")
        if (a.favorites.remove(film.id)) Ok(mapOf("fav_status" to 0), "已取消收藏")
        else { a.favorites.add(0, film.id); Ok(mapOf("fav_status" to 1), "收藏成功") }
    }
    on("profile/advice") { st, r ->
        user(st, r)
        if (r.str("content").isEmpty()) fail(0, "请输入反馈内容")
        st.feedback += r.str("content")
        Ok(null, "感谢您的反馈")
    }

    // The message list (user/notice/*) and the notice centre (notice/*).
    on("user/notice/index") { st, r -> messages(st, user(st, r), r.int("page", 1), r.int("page_size", 10)) }
    on("user/notice/del") { st, r ->
        val a = user(st, r)
        if (!a.messages.removeIf { it.id == r.int("notice_id", -1) }) fail(0, "消息不存在")
        Ok(messages(st, a, 1, 10), "删除成功")
    }
    on("user/notice/getUnreadNum") { st, r ->
        val since = r.str("timestamp").toLongOrNull()?.let { if (it > 100_000_000_000L) it / 1000 else it } ?: 0L
        mapOf("unread_num" to user(st, r).messages.count { it.time > since })
    }
    on("notice/getNoticePushSwitch") { st, r ->
        val a = user(st, r)
        mapOf("system_notice" to a.pushSystem, "recommend_notice" to a.pushRecommend)
    }
    on("notice/setNoticePushSwitch") { st, r ->
        val a = user(st, r)
        when (r.str("type")) {
            "1" -> a.pushSystem = 1 - a.pushSystem
            "2" -> a.pushRecommend = 1 - a.pushRecommend
            else -> fail(0, "参数错误")
        }
        Ok(mapOf("system_notice" to a.pushSystem, "recommend_notice" to a.pushRecommend), "设置成功")
    }
    on("notice/getSystemNotice") { st, r ->
        val p = Page(user(st, r).systemNotices, r.int("page", 1), r.int("page_size", 10))
        val items = p.items.map { mapOf("id" to it.id, "content" to it.content, "datetime" to st.format(it.time), "is_read" to if (it.read) "1" else "0") }
        p.items.forEach { it.read = true } // a listed system notice counts as read
        mapOf("items" to items, "page" to p.page, "total" to p.total, "total_page" to p.pages)
    }
    on("notice/getRecommendNotice") { st, r ->
        val p = Page(user(st, r).recommendNotices, r.int("page", 1), r.int("page_size", 10))
        mapOf("page" to p.page, "total" to p.total, "total_page" to p.pages, "items" to p.items.map {
            mapOf("id" to it.id, "title" to it.title, "subtitle" to it.subtitle, "image_url" to it.image,
                "datetime" to st.format(it.time), "is_read" to if (it.read) "1" else "0", "content_url" to it.url,
                "content_url_type" to it.urlType)
        })
    }
    on("notice/getUnreadNotice") { st, r ->
        val a = user(st, r)
        mapOf("system_notice" to unread(a.systemNotices), "recommend_notice" to unread(a.recommendNotices))
    }
    on("notice/setNoticeAlreadyRead") { st, r ->
        val a = user(st, r)
        val list = if (r.str("type") == "1") a.systemNotices else a.recommendNotices
        (list.find { it.id == r.str("notice_id") } ?: fail(0, "通知不存在")).read = true
        Ok(null, "success")
    }
    on("notice/updateAllNoticeAlreadyRead") { st, r ->
        val a = user(st, r)
        (a.systemNotices + a.recommendNotices).forEach { it.read = true }
        Ok(null, "已全部标为已读")
    }
    on("notice/clearAllNotice") { st, r ->
        val a = user(st, r)
        a.systemNotices.clear()
        a.recommendNotices.clear()
        Ok(null, "通知已清空")
    }
}
