/*
 * Wraps a PictureSelector gallery that picks a single image and loads its images with Glide. The
 * model is built in the constructor. enableCrop and withAspectRatio change the model and return
 * this for chaining, so they must run before ofImage, which adds compression and free-style
 * cropping and then opens the picker. The chosen image comes back through the activity's
 * onActivityResult with PictureConfig.CHOOSE_REQUEST.
 */
package com.obvenia.common.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

class PictureUtils(val activity: Activity) {

    /**
     * Built once per instance; !! turns a null builder into a NullPointerException at
     * construction.
     */
    var model: PictureSelectionModel = PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .imageEngine(GlideEngine)!!

    fun ofImage() {
        model.freeStyleCropEnabled(true)
                .compress(true) //压缩图片
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }

    fun enableCrop(): PictureUtils {
        // Crops without rotation or scaling, with a draggable frame and no grid.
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

/**
 * The picker (2.7.x) refuses to open without an image engine: its pictures load with Glide.
 */
private object GlideEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The long-image view and the completion callback go unused. Every variant loads the url into
     * imageView through the first loadImage.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView,
                           longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) =
        loadImage(context, url, imageView)

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)
}
