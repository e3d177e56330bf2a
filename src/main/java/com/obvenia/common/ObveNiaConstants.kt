package com.obvenia.common

/**
 * The app's settings. The server is read from the system property obvenia.base_url (the start
 * command and the tests point it at the local server on this machine); the web pages live on it.
 */
object ObveNiaConstants {

    val BASE_URL: String
        get() = System.getProperty("obvenia.base_url", "http://localhost:8080/")

    const val BUGLY_KEY = ""
    const val WX_APPID = ""
    const val WX_APPSECURE = ""
    const val QQ_APPID = ""
    const val QQ_APPSECURE = ""
    const val WB_APPID = ""
    const val WB_APPSECURE = ""

    val URL_SERVICE get() = BASE_URL + "pages/service.html"
    val URL_POLICY get() = BASE_URL + "pages/policy.html"
    val URL_HELP get() = BASE_URL + "pages/help.html"
    val URL_SHOP get() = BASE_URL + "pages/shop.html"
    val URL_EXPLAIN get() = BASE_URL + "pages/explain.html"
    val URL_INTRODUCE get() = BASE_URL + "pages/introduce.html"
    val URL_COOPERATION get() = BASE_URL + "pages/cooperation.html"
    val URL_HAND_ACCOUNT get() = BASE_URL + "pages/hand_account.html"
    val URL_CANCEL get() = BASE_URL + "pages/cancel.html"
    val USER_COUPON get() = BASE_URL + "pages/discount.php"
}
