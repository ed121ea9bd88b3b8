package com.selrofen.android.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.toBitmap

import java.io.ByteArrayOutputStream

/**
 * Transcode drawable to byte array.
 *
 * @param format Jpeg or png format.
 * @param quality Value in a range from 0 (which means full compression) to 100.
 */
fun Drawable.toByteArray(format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, quality: Int = 100): ByteArray = ByteArrayOutputStream().use {
        // Quality is ignored for PNG, which is lossless; it only affects lossy formats such as
        // JPEG.
        toBitmap().compress(format, quality, it)
        it.toByteArray()
}

/**
 * 	Create AppInfo structure.
 *
 * 	@param packageName Package name.
 * 	@param description Brief app description.
 */
fun Context.createAppInfo(packageName: String, description: String): SelrofenAPIObjects.AppInfo {
    // A resource id of 0 means no icon is set; this case, and a null drawable, both fall back to
    // an empty byte array.
    val icon = if (applicationInfo.icon > 0) getDrawable(applicationInfo.icon)?.toByteArray() ?: ByteArray(0) else ByteArray(0)
    return SelrofenAPIObjects.AppInfo.newBuilder()
            .setPackageName(packageName)
            .setAppName(applicationInfo.loadLabel(packageManager).toString())
            .setAppDescription(description)
            .setAppIcon(com.google.protobuf.ByteString.copyFrom(icon))
            .build()
}

/**
 * 	Create AppInfo structure.
 *
 * 	@param packageName Package name.
 * 	@param appName Human readable app name.
 * 	@param description Brief app description.
 * 	@param icon Application icon as binary data.
 */
fun createAppInfo(packageName: String, appName: String, description: String, icon: ByteArray): SelrofenAPIObjects.AppInfo {
    return SelrofenAPIObjects.AppInfo.newBuilder()
        .setPackageName(packageName)
        .setAppName(appName)
        .setAppDescription(description)
        .setAppIcon(com.google.protobuf.ByteString.copyFrom(icon))
        .build()
}
