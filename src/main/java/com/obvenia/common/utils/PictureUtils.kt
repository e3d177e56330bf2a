package com.obvenia.common.utils

import android.app.Activity

import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

class PictureUtils(val activity: Activity) {

    /**
     * Image-only gallery with single selection, built once per instance.
     */
    var model: PictureSelectionModel = PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(1)!!

    /**
     * forResult starts the picker with request code 188, so enableCrop and withAspectRatio are
     * called before this.
     */
    fun ofImage() {
        model.freeStyleCropEnabled(true)
                .compress(true) //压缩图片
                .forResult(188)//结果回调onActivityResult code
    }

    fun enableCrop(): PictureUtils {
        model.rotateEnabled(false) //是否可旋转图
                .enableCrop(true)
                .showCropGrid(false)
                .scaleEnabled(false)
                .isDragFrame(true)
        return this
    }

    fun withAspectRatio(x: Int, y: Int): PictureUtils {
        model.withAspectRatio(x, y)
        return this
    }
}
