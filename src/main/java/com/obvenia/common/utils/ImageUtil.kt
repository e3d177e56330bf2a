/*
 * Shows remote or bundled images in Fresco views with a box blur, and compresses local images
 * through Luban into the app cache directory. Compression runs asynchronously: Luban's callbacks
 * are forwarded to the caller's CompressImageListener, so results arrive later rather than as a
 * return value. Blurring builds one image request, wraps it in a controller that reuses the view's
 * previous controller, and installs it on the view.
 */
package com.obvenia.common.utils

import android.content.Context
import android.net.Uri

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.obvenia.common.R

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ImageUtil(private val context: Context) {

    fun compressImg(originFilePath: String, listener: CompressImageListener) {
        // Images under the 100 KB passed to ignoreBy are not compressed, and output goes to the
        // cache directory; onStart is ignored, so callers only hear about success or error.
        Luban.with(context).load(originFilePath)
                .ignoreBy(100).setTargetDir(context.cacheDir.toString()).setCompressListener(object : OnCompressListener {
                    override fun onSuccess(file: File) {
                        listener.compressSuccess(file)
                    }

                    override fun onStart() {}
                    override fun onError(e: Throwable) {
                        listener.compressError(e)
                    }
                }).launch()
    }

    interface CompressImageListener {
        fun compressSuccess(file: File)
        fun compressError(e: Throwable)
    }

    fun showUrlBlur(draweeView: SimpleDraweeView, url: String, iterations: Int = 5, blurRadius: Int = 5) {
        try {
            val imageRequest: ImageRequest
            // An empty url falls back to the default_banner resource, so the view still shows a
            // blurred placeholder.
            if (url.isEmpty()) {
                imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.mipmap.default_banner)
                        .setPostprocessor(IterativeBoxBlurPostProcessor(iterations, blurRadius)).build()
            } else {
                imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(IterativeBoxBlurPostProcessor(iterations, blurRadius)).build()
            }
            // Passing the old controller lets Fresco reuse it instead of building a fresh one for
            // each call.
            val controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.controller)//设置图片
                    .setImageRequest(imageRequest)
                    .build()
            // Any failure is swallowed, so the view keeps whatever it showed before.
            draweeView.controller = controller
        } catch (r: Throwable) {
        }
    }

}
