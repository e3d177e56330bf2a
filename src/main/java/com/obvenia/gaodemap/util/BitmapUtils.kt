/*
 * Turns the ic_coordinate_smell drawable into a BitmapDescriptor for use as a map marker icon.
 */
package com.obvenia.gaodemap.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.obvenia.gaodemap.R

object BitmapUtils {

    fun getBitmapDes(context: Context): BitmapDescriptor {
        // Above API 21 the resource is loaded as a Drawable and painted onto a canvas, which
        // handles any Drawable type. At 21 or below it is decoded straight into a bitmap.
        return if (Build.VERSION.SDK_INT > 21) {
            val drawable = context.resources.getDrawable(R.drawable.ic_coordinate_smell)
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Without bounds the drawable covers an empty area and paints nothing, so it is
            // stretched to the full bitmap.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            BitmapDescriptorFactory.fromBitmap(bitmap)
        } else {
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    context.resources, R.drawable
                        .ic_coordinate_smell
                )
            )
        }
    }
}
