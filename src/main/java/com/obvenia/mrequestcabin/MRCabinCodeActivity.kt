/*
 * Hosts a QR code scanner screen: once the toolbar is styled and the sign-in check passes, it asks
 * for camera permission and, when granted, embeds a CaptureFragment in mCabinFl and wires a torch
 * toggle. A decoded result is accepted only when it starts with one of two fixed URL prefixes. If
 * its parameters carry activity_id, that activity is looked up through CommonViewModel and its
 * returned content is routed to. Otherwise the raw text goes back to the caller together with code
 * and orderIds, which the router fills from intent extras. Each outcome of the scan callback
 * finishes the activity, the activity_id case only once the lookup reports back.
 */
package com.obvenia.mrequestcabin

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import com.blankj.utilcode.util.BarUtils
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.search.QrcodeEntry
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.CommonViewModel
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCLoading
import com.obvenia.common.widget.PermissionDialog
import com.obvenia.common.widget.toolbar.DefaultToolbar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import io.reactivex.functions.Consumer

/**
 * 拍码
 */
@ARouterAnnotation
@Route(path = MCRouterConstant.REQUEST_MAIN)
class MRCabinCodeActivity : BaseActivity() {


    override fun getLayoutId(): Int /// 布局
        = R.layout.activity_mrcabin_code
    override fun getLoadingView(): MCLoadStateView? /// 显示加载
        = null


    @JvmField
    @MCRouterUtils.MPathAutowired
    var code: String? = ""

    @JvmField
    @MCRouterUtils.MPathAutowired
    var orderIds: String? = ""

    /**
     * 设置是否开灯
     */
    private var isOpen = false


    override fun initView() {
        initToolbar()
        // Returns before requesting permission when MCUtils.noSign reports true, so no scanner is
        // attached.
        if (MCUtils.noSign(this)) return
        RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    if (t) {
                        hasPermission() // 已经获取了相关权限
                    } else {
                        // On denial a dialog with the photo permission text is shown through its
                        // setting call, and the screen stays without a scanner.
                        PermissionDialog(
                            this@MRCabinCodeActivity,
                            getString(R.string.permission_photo)
                        ).setting()
                    }
                }
            })
    }



    /**
     * 获取到了相关的权限
     */
    private fun hasPermission() {

        //初始化CaptureFragment
        val captureFragment = CaptureFragment()

        // Passes camera_item to the fragment as its layout.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.camera_item)

        captureFragment.analyzeCallback = analyzeCallback

        supportFragmentManager.beginTransaction()
            .replace(R.id.mCabinFl, captureFragment)
            .commit()
        // The torch click listener is only set here, after the scanner is attached, so the toggle
        // does nothing when permission was refused.
        init()
    }

    /**
     * 初始化布局
     */
    private fun initToolbar() {
        setBarColor(R.color.dark_black)
        findViewById<DefaultToolbar>(R.id.toolbar).setNavigationImageIcon(R.drawable.ic_btn_back_white)
        findViewById<DefaultToolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.dark_black))
        BarUtils.setStatusBarLightMode(this, false)
    }


    /**
     * 二维码扫码回调信息
     */
    private val analyzeCallback = object : CodeUtils.AnalyzeCallback {

        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            // A result matching neither prefix shows a toast and closes the screen without setting
            // any result.
            if (!result.startsWith("https://app.api.scan-one.example/")
                && !result.startsWith("https://app.api.scan-two.example/")
            ) {
                ToastHelper.showShort(R.string.nor_qrcode)
                finish()
                return
            }
            /// 逻辑跳转
            val map = MCUtils.getUriParams(result)
            // When the parsed parameters include activity_id, its value is passed to
            // getQrcodeActivity; a loading dialog stays up until qrcodeEntryModel emits, and only
            // then does the screen close.
            if (map.containsKey("activity_id")) {
                val mCLoading: MCLoading = MCLoading(this@MRCabinCodeActivity).builder()
                mCLoading.show()
                val commViewModel: CommonViewModel = CommonViewModel()
                commViewModel.getQrcodeActivity(map["activity_id"]!!)
                commViewModel.qrcodeEntryModel.observe(this@MRCabinCodeActivity,
                    object : Observer<QrcodeEntry> {
                        override fun onChanged(data: QrcodeEntry?) {
                            mCLoading.dismiss()
                            data?.let {
                                try {
                                    // Navigation errors are swallowed, and the activity finishes
                                    // whether routing succeeded, failed or the emitted data was
                                    // null.
                                    MCRouterUtils.navigationActivity(it.data.content)
                                } catch (e: Exception) {
                                }
                            }
                            finish()
                        }
                    })
            } else {
                val resultIntent = Intent()
                resultIntent.putExtra("result", result)
                // Result code 100 marks a scan launched without a code and 200 one launched with
                // it, and both intents carry result and tradeId; for example, a code of "" leads
                // to 100.
                if (code.isNullOrEmpty()) {
                    setResult(100, resultIntent)
                    resultIntent.putExtra("tradeId", orderIds)
                } else {
                    resultIntent.putExtra("code", code)
                    resultIntent.putExtra("tradeId", orderIds)
                    setResult(200, resultIntent)
                }
                finish()
            }
        }

        override fun onAnalyzeFailed() {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putInt("result_type", 2)
            bundle.putString("result_string", "")
            resultIntent.putExtras(bundle)
            // A failed scan also returns RESULT_OK, so callers identify it by result_type 2.
            this@MRCabinCodeActivity.setResult(RESULT_OK, resultIntent)
            this@MRCabinCodeActivity.finish()
        }
    }


    private fun init() {
        (findViewById<View>(R.id.mHighligh) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap flips isOpen and passes the new state to CodeUtils.isLightEnable, so
                // the first tap sends true.
                isOpen = isOpen.not()
                CodeUtils.isLightEnable(isOpen)
            }
        })
    }


}
