/*
 * Captures front and back images of an identity card and uploads them. A tap on either card image
 * records the side in isIdFace and opens the picture picker. onActivityResult sends the first
 * picked path to ImageUtil for compression, and compressSuccess stores the result in idFace or
 * idBack. tvFinish is shown once both files exist, and tapping it uploads them via pushAuthCard.
 * On a success code, the returned auth status, birthday and gender are copied into the cached user
 * before the screen finishes.
 */
package com.obvenia.mine.main

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.utils.ImageUtil
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.utils.PictureUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCLoading
import com.obvenia.mine.R
import kotlinx.android.synthetic.main.activity_identification.*
import java.io.File

class IdentificationActivity : BaseActivity(), ImageUtil.CompressImageListener {
    override fun getLayoutId(): Int = R.layout.activity_identification

    val array = arrayOf("拍照", "相册上传", "取消")
    private lateinit var mLoading: MCLoading
    /**
     * Set only in compressSuccess; tvFinish becomes visible only after both idFace and idBack hold
     * a file.
     */
    lateinit var idFace: File
    lateinit var idBack: File

    var activity = this

    /**
     * Written before the picker opens and read when compression completes, so the most recent tap
     * decides which side gets the image.
     */
    private var isIdFace = true

    override fun initView() {
        setEvent()
        mLoading = MCLoading(activity).builder()
    }

    private fun setEvent() {
        ivBack.setOnClickListener { finish() }

        ivPositiveIdcard?.setOnClickListener {
            openCamera(true)
        }

        ivNegativeIdcard?.setOnClickListener {
            openCamera(false)
        }

        tvFinish.setOnClickListener {
            authId()
        }
    }

    private fun authId() {
        mLoading.show()
        val viewModel = ProfileViewModel()
        viewModel.pushAuthCard(this, idFace, idBack)
        viewModel.userModel.observe(this, Observer { res ->
            mLoading.dismiss()
            res ?: return@Observer
            // A non-success code leaves the screen open with no further action.
            if (MCUtils.isSuccess(res.code)) {
                val localInfo = SpHelper.userModel
                // Only these three fields change; if nothing is cached, localInfo is null and null
                // is stored back.
                localInfo?.run {
                    data!!.auth_status = res.data!!.auth_status
                    data!!.birthday = res.data!!.birthday
                    data!!.user_gender = res.data!!.user_gender
                }
                SpHelper.userModel = localInfo
                finish()
            }
        })
    }

    private fun openCamera(isFace: Boolean) {
        isIdFace = isFace
        PictureUtils(this).ofImage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.isEmpty()) return
            // Only the first selected image is used.
            ImageUtil(this).compressImg(selectList[0].path, this)
        }
    }

    override fun compressSuccess(file: File) {
        if (isIdFace) {
            idFace = file
            ivPositiveIdcard.setImageURI("file://${file.path}")
        } else {
            idBack = file
            ivNegativeIdcard.setImageURI("file://${file.path}")
        }

        // Picking the front first leaves the button hidden; picking the back then shows it, and
        // later replacements keep it shown.
        if (this::idFace.isInitialized && this::idBack.isInitialized) {
            tvFinish.visibility = View.VISIBLE
        } else {
            tvFinish.visibility = View.GONE
        }
    }

    /**
     * A failed compression leaves both the stored files and the button unchanged.
     */
    override fun compressError(e: Throwable) {}

    override fun getLoadingView(): MCLoadStateView? = null
}
