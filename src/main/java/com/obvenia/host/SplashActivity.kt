/*
 * Runs the launch screen: it resets per-session values in SpHelper, requests runtime permissions,
 * then sends a first launch to the guide and later launches to a splash image with a skip
 * countdown before the main screen. A splash entry cached through LitePalManager is shown at once,
 * and the server request still runs to refresh that cache, check token expiry against the server
 * timestamp and, when nothing was cached, pick a random entry. The countdown's end, the skip
 * button, an image tap, an empty response and a failed request can each try to navigate;
 * isNotClick and the isFinishing check in goHome decide which one takes effect. Navigation goes
 * through mHandler so it runs on the main thread.
 */
package com.obvenia.host

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.db.LitePalManager
import com.obvenia.common.db.SplashTable
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.utils.FrescoUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.host.entry.SplashEntry
import com.obvenia.host.http.HostInterface
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import java.util.LinkedHashSet
import java.util.Random

class SplashActivity : AppCompatActivity() {
    /**
     * Message codes that handleMessage maps to goHome and goGuide.
     */
    private val GO_HOME = 200
    private val GO_GUIDE = 100
    private var serverTime = "0"
    private lateinit var mHandler: Handler
    /**
     * The splash entry on screen: the cached one from LitePalManager, or a random pick from the
     * server list when nothing was cached; the image click reads its action_content.
     */
    var dataS: SplashTable? = null
    /**
     * Stays true until the user taps skip or the image, so that the countdown's end does not
     * navigate a second time.
     */
    var isNotClick = true
    /**
     * Seconds shown on the skip label; countDown counts it down to 1.
     */
    var outTime = 5L

    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0 全透明实现
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // 设置透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        // Per-session values are reset before any navigation, so the screens that follow start
        // from a fresh state.
        SpHelper.useStartTime = System.currentTimeMillis()
        SpHelper.hallTimeEntry = null
        SpHelper.appointHallId = null
        SpHelper.insureCinema = ""
        SpHelper.homeFirstLoadData = true
        SpHelper.isShowDialog = true
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handler() called from the countdown coroutine still starts activities on the
        // UI thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    GO_HOME -> goHome()
                    GO_GUIDE -> goGuide()
                }
            }
        }
        setToast()
        iniPermissions()
    }

    /**
     * 跳过按钮倒计时，结束后未点击则跳转首页
     */
    private fun countDown(delay: Long) {
        findViewById<TextView>(R.id.tvSkip).text = getString(R.string.app_jump) + " " + outTime
        // With outTime 5 and a delay of 1000, the label reads 5 and then 4, 3, 2 and 1 after four
        // one-second waits; the loop stops at 1, and unless a tap has cleared isNotClick, the main
        // screen opens.
        GlobalScope.launch {
            while (outTime > 1) {
                delay(delay)
                outTime--
                runOnUiThread {
                    findViewById<TextView>(R.id.tvSkip).text = getString(R.string.app_jump) + " " + outTime
                }
            }
            cancel()
            if (isNotClick) handler()
        }
    }

    /**
     * Toast位置
     */
    private fun setToast() {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    }

    /**
     * 申请主要权限
     */
    fun iniPermissions() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.setLogging(true)
        // The grant result b is never read, so the flow continues whether or not the permissions
        // are granted.
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { b ->
                    if (!SpHelper.isNotFirstIn) {
                        mHandler.sendEmptyMessage(GO_GUIDE)
                    } else {
                        actionThis()
                    }
                }
    }

    /**
     * With a cached splash, the image and countdown start at once and loadData only refreshes the
     * cache; without one, loadData decides whether to show a splash or go home.
     */
    private fun actionThis() {
        dataS = LitePalManager.getSplash()
        if (dataS == null) {
            loadData()
        } else {
            setIV()
            findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
            countDown(1000)
            loadData()
        }
        findViewById<SimpleDraweeView>(R.id.iv).setOnClickListener {
            // Taps on an entry without action_content do nothing.
            if (TextUtils.isEmpty(dataS?.action_content)) return@setOnClickListener
            try {
                // Cleared before navigating so the countdown's end cannot open a second main
                // screen; it is restored if starting the activity throws, so the countdown can
                // still move on.
                isNotClick = false
                startActivity<MainActivity>("actionContent" to dataS?.action_content)
                finish()
            } catch (e: Exception) {
                isNotClick = true
            }
        }

        findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            // Marks the tap so that the running countdown does not also call handler() when it
            // ends.
            isNotClick = false
            handler()
        }
    }

    /**
     * Only posts GO_HOME; the switch to MainActivity happens later on the main thread through
     * mHandler.
     */
    internal fun handler() {
        mHandler.sendEmptyMessage(GO_HOME)
    }

    /**
     * 设置图片数据
     */
    private fun setIV() {
        dataS?.let {
            var imagUrl: String? = null
            // Full-screen devices prefer image_url_xs and fall back to image_url when it is null
            // or empty.
            if (MCUtils.isFullScreen()) {
                it.image_url_xs.let { xs ->
                    imagUrl = if (xs.isNullOrEmpty()) {
                        it.image_url
                    } else {
                        xs
                    }
                }
            } else {
                imagUrl = it.image_url
            }
            FrescoUtils.setGifImage(findViewById(R.id.iv), imagUrl)
        }

    }

    /**
     * 跳转到MainActivity
     * The countdown, the skip button and an empty or failed splash request each lead here; only the
     * first, while this screen is not yet finishing, opens the main screen.
     */
    private fun goHome() {
        if (isFinishing) return
        startActivity<MainActivity>()
        finish()
    }

    /**
     * 跳转到GuideActivity
     */
    private fun goGuide() {
        startActivity<GuideActivity>()
        finish()
    }

    private fun loadData() {
        val city = SpHelper.localCity
        // City codes shorter than six characters fall back to 110000; a null city turns into the
        // string "null", which has four characters and also falls back.
        var cityCode = if (city?.city_code.toString().length >= 6) {
            city?.city_code
        } else {
            110000
        }
        val apiService = MCHttpManager.create(HostInterface::class.java)
        MCHttpManager.request(apiService.splashPage(hashMapOf("version" to "1.3", "city_id" to cityCode.toString(), "client_type" to "3")),
                object : ListCallback<SplashEntry> {
                    override fun onResponse(data: SplashEntry) {
                        serverTime = data.timestamp
                        checkAccount() // 检查用户有效期
                        if (data.data.isNotEmpty()) {
                            // Only when nothing was cached does the response pick an entry and
                            // start the countdown; otherwise the cached entry stays on screen.
                            if (dataS == null) {
                                findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
                                countDown(1000)
                                dataS = data.data[Random().nextInt(data.data.size)]
                                setIV()
                            }
                        } else {
                            // An empty splash list goes straight to the main screen.
                            handler()
                        }
                        // The list is passed to saveSplash on every response, empty or not, even
                        // while a cached entry is showing.
                        LitePalManager.saveSplash(data.data as ArrayList<SplashTable>)
                    }

                    override fun onError(state: Int, msg: String) {
                        // A failed request goes to the main screen instead of leaving the splash
                        // open.
                        handler()
                    }
                })
    }

    /**
     * 检查用户数据
     */
    private fun checkAccount() {
        var account = MCUtils.getAccountWrapper()
        account?.let {
            account?.data?.let {
                it.auth_token_expire?.let {
                    var times = account!!.timestamp
                    if (TextUtils.isEmpty(times)) times = "0"
                    // The token counts as expired once expire plus the account timestamp reaches
                    // serverTime; an empty timestamp counts as 0, so with expire 7200 and timestamp
                    // 1000 it expires at serverTime 8200.
                    if (it.toDouble() + times!!.toDouble() <= serverTime.toDouble()) {
                        SpHelper.userModel = null
                    }
                    // With no user model, whether it was just cleared or never set, the push tags
                    // are set to the registration ID alone, under sequence 1.
                    if (SpHelper.userModel == null) {
                        val tags = LinkedHashSet<String>()
                        val rid = JPushInterface.getRegistrationID(this)
                        tags.add(rid)
                        JPushInterface.setTags(this, 1, tags)
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning false without calling super skips the activity's default Back handling on this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) return false
        return super.onKeyDown(keyCode, event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The immersive flags are set again each time the window regains focus, which hides
            // the status and navigation bars again.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
