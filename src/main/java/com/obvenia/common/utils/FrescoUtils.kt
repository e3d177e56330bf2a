/*
 * Builds Fresco drawee controllers and attaches them to drawee views: requests resized to a target
 * size, auto-playing animated images, and a listener that sizes a view to the loaded image's
 * aspect ratio. Each method builds a fresh request or controller, and all except
 * getDraweeController assign it to the view, which starts the load.
 */
package com.obvenia.common.utils

import android.graphics.drawable.Animatable
import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.DraweeView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File

object FrescoUtils {

    fun setImage(draweeView: SimpleDraweeView, uri: Uri, width: Int, height: Int) {
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setResizeOptions(ResizeOptions(width, height))
            .setProgressiveRenderingEnabled(true)
            .build()
        // Passing the view's current controller as the old one lets Fresco reuse it rather than
        // build a new one.
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(draweeView.controller)
            .build() as PipelineDraweeController
        draweeView.controller = controller
    }

    /**
     * Returns the controller without attaching it, so the caller must assign it to the view. The
     * resize size is the view's width and height at call time.
     */
    fun getDraweeController(
        targetView: DraweeView<*>,
        filepath: String
    ): DraweeController {
        val uri = Uri.fromFile(File(filepath))
        val request = ImageRequestBuilder
            .newBuilderWithSource(uri)
            .setResizeOptions(
                ResizeOptions(targetView.getWidth(), targetView.getHeight()
                )
            )
            .build()
        return Fresco.newDraweeControllerBuilder()
            .setOldController(targetView.getController())
            .setImageRequest(request)
            .setCallerContext(uri)
            .build()
    }

    fun setGifImage(v: SimpleDraweeView, uriStr: String?) {

        // Auto-play starts an animated image as soon as it is set, without a manual start call.
        val controllerBuilder = Fresco.newDraweeControllerBuilder()
            .setUri(uriStr)
            .setAutoPlayAnimations(true)
            .build()
        v.controller = controllerBuilder
    }

    /**
     * 根据图片的宽高比固定控件宽高(通常是宽度为固定值,需要对高度进行等比换算)
     */
    fun setControllerListener(
            simpleDraweeView: SimpleDraweeView,
            imagePath: String?,
            imageWidth: Int
    ) {
        // The same layout params object is changed in the callback and set again, so the view lays
        // out again at the new size.
        val layoutParams = simpleDraweeView.layoutParams
        val controllerListener = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, anim: Animatable?) {
                if (imageInfo == null) {
                    return
                }
                val imageHeight = imageInfo.height
                val imgWidth = imageInfo.width

                //等比放大, 计算后图片的高度
                val height = (imageWidth * imageHeight).toFloat() / imgWidth

                layoutParams.width = imageWidth
                layoutParams.height = height.toInt()
                simpleDraweeView.layoutParams = layoutParams
            }

            override fun onFailure(id: String, throwable: Throwable) {
                throwable.printStackTrace()
            }

            // Intermediate images are ignored, so the view is resized only once the final image is
            // set.
            override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {

            }
        }

        val controller = Fresco.newDraweeControllerBuilder()
            .setControllerListener(controllerListener)
            .setUri(imagePath)
            .build()
        simpleDraweeView.controller = controller
    }
}
