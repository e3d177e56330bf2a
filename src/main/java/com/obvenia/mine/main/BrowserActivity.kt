/*
 * Shows a WebView page. Its address comes from the "url" extra, the routed url field or the path
 * of the intent's data URI, and the page closes with a toast when none is found. initView resolves
 * the address into intentUrl, then sets up the progress bar, the WebView and the toolbar in that
 * order. initWebView loads intentUrl and runs again when a login event arrives. Links starting
 * with obvenia are handed to startActivity instead of being loaded, and with splashactivity set,
 * leaving the page opens the main activity first.
 */
package com.obvenia.mine.main

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.R
import com.obvenia.mine.entry.JsCallAndroid
import kotlinx.android.synthetic.main.activity_browser.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = MCRouterConstant.WEB_VIEW)
@ARouterAnnotation
@EventBusAnnotation
class BrowserActivity : BaseActivity() {

    @JvmField
    @Autowired
    var url: String = ""

    @JvmField
    @Autowired
    var splashactivity = false

    /**
     * The address actually loaded; initView resolves it and initWebView reads it, also giving it
     * to the JavaScript bridge as its first page.
     */
    private var intentUrl = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_browser
    }

    /**
     * Runs on the main thread; a LOGIN event rebuilds the bridge and clients and reloads
     * intentUrl, while other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun webReload(event: MCEvent<*>) {
        if (event.code == EventCode.LOGIN) {
            initWebView()
        }
    }

    override fun initView() {
        this.window.setFormat(PixelFormat.TRANSLUCENT)
        // Reads the extras directly; if this throws, splashactivity keeps its value and intentUrl
        // stays empty.
        try {
            splashactivity = intent.getBooleanExtra("splashactivity", false)
            intentUrl = intent.getStringExtra("url") ?: ""
        } catch (e: Exception) {
        }
        // The extra wins, and the routed url field is used only when the extra is empty.
        intentUrl = if (TextUtils.isEmpty(intentUrl) && !TextUtils.isEmpty(url)) url else intentUrl
        if (TextUtils.isEmpty(intentUrl)) {
            var url: String? = null
            // As a last resort, the path of the launch intent's data URI is used; with no URI or
            // an empty path, the page closes.
            if (intent != null && intent.data != null) url = intent.data?.path
            intentUrl = url.orEmpty()
            if (TextUtils.isEmpty(intentUrl)) {
                finishPage()
                return
            }
            if (!(intentUrl.startsWith("https://") or intentUrl.startsWith("http://"))) {
                intentUrl = "https://" + intentUrl
            }
        }
        if (TextUtils.isEmpty(intentUrl)) {
            //url为空 不加载
            finishPage()
            return
        }
        try {
            // Build.VERSION.SDK is the API level as a string; a parse failure is swallowed and
            // leaves the window flags unchanged.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        } catch (e: Exception) {
        }
        // Swipe-back is turned off when splashactivity is set.
        if (splashactivity) {
            setSwipeBackEnable(false)
        }
        initProgressBar()
        initWebView()
        initToolbar()
        bindEvent()
    }

    private fun bindEvent() {
        // With splashactivity set, the navigation button opens the main activity before closing;
        // otherwise it only closes.
        toolbar.setNavigationOnClickListener {
            if (splashactivity) {
                MCRouterUtils.startActivityWithName(
                    this,
                    MCRouterConstant.START_MAIN_ACTIVITY
                )
                finish()
            } else {
                finish()
            }
        }
    }

    private fun initToolbar() {
        // This placeholder title stays until onReceivedTitle reports the page's own title.
        toolbar.setTitle(R.string.net_loading)
    }

    private fun initWebView() {
        // Whether intentUrl contains USER_COUPON is passed to the bridge, which page scripts reach
        // under the name android.
        val withCoupon = intentUrl.contains(ObveNiaConstants.USER_COUPON)
        val jsCall = JsCallAndroid(this, withCoupon).apply { pageUrl = intentUrl }
        webView.addJavascriptInterface(jsCall, "android")
        webView.webViewClient = object : WebViewClient() {
            // Keeps the bridge's pageUrl on the page now loading, so it follows navigation away
            // from intentUrl.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                jsCall.pageUrl = url
            }

            // On API 24 and later, an address starting with obvenia is sent out as a data-only
            // intent and true stops the WebView; empty or other addresses load in place.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                val isEmpty = TextUtils.isEmpty(url)
                val isObveNia = url.startsWith("obvenia")
                return if (isEmpty or !isObveNia) {
                    false
                } else {
                    val intentUrl = Intent()
                    intentUrl.data = request.url
                    startActivity(intentUrl)
                    true
                }
            }

            // Same rule for older platforms, but here the string is parsed into a Uri by this
            // code.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (!TextUtils.isEmpty(url) and url.startsWith("obvenia")) {
                    val intentUrl = Intent()
                    intentUrl.data = Uri.parse(url)
                    startActivity(intentUrl)
                    true
                } else {
                    false
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress runs against the max of 100 set in initProgressBar, so 40 shows 40
                // percent; reaching 100 hides the bar.
                if (newProgress >= 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.progress = newProgress
                }
            }

            override fun onReceivedTitle(webView: WebView, title: String) {
                toolbar.setTitle(title)
            }
        }
        // The clients are installed even when there is nothing to load.
        if (TextUtils.isEmpty(intentUrl)) {
            return
        }
        webView.loadUrl(intentUrl)
    }

    private fun initProgressBar() {
        // Max 100 matches the 0 to 100 range reported by onProgressChanged.
        progressBar.max = 100
        progressBar.progressDrawable =
            resources.getDrawable(R.drawable.common_webview_progressbar)
    }

    /**
     * Back first walks the WebView history; only when there is none does the key fall to default
     * handling, which ends in onBackPressed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack()
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onDestroy() {
        if (webView != null) webView.destroy()
        super.onDestroy()
    }

    private fun finishPage() {
        // Shown when no address could be resolved, just before the page closes.
        ToastHelper.showLong("[404]Empty url!")
        finish()
    }

    /**
     * When opened with splashactivity, the main activity is started first; in every case the page
     * then finishes.
     */
    override fun onBackPressed() {
        if (splashactivity) {
            MCRouterUtils.startActivityWithName(
                this,
                MCRouterConstant.START_MAIN_ACTIVITY
            )
        }
        finish()
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

}
