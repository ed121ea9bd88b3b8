package com.selrofen.imagecaching

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * Loads image files into image views off the main thread, keeping decoded bitmaps in a memory
 * cache. Images are never written to disk by this cache, since the files it reads are decrypted
 * attachments.
 *
 * Usage: CachingManager.with(context).load(file).resize(width, 0).into(imageView, callback)
 */
class CachingManager private constructor() {

    companion object {
        @Volatile
        private var instance: CachingManager? = null

        /**
         * The shared manager. The context is not kept.
         */
        @JvmStatic
        fun with(@Suppress("UNUSED_PARAMETER") context: Context): CachingManager =
            instance ?: synchronized(this) {
                instance ?: CachingManager().also { instance = it }
            }
    }

    /**
     * Sized in kilobytes to one eighth of the memory available to the app.
     */
    private val memoryCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun load(file: File): RequestCreator = RequestCreator(file)

    /**
     * Removes every cached bitmap, for example when decrypted files are cleaned up.
     */
    fun clear() {
        memoryCache.evictAll()
    }

    /**
     * One image request: the file and the optional target size.
     */
    inner class RequestCreator internal constructor(private val file: File) {
        private var targetWidth = 0
        private var targetHeight = 0

        /**
         * Scales the image to the given size. A zero dimension keeps the aspect ratio from the
         * other one.
         */
        fun resize(width: Int, height: Int): RequestCreator {
            targetWidth = width
            targetHeight = height
            return this
        }

        @JvmOverloads
        fun into(target: ImageView, callback: Callback? = null) {
            val key = "${file.absolutePath}:${file.lastModified()}:$targetWidth:$targetHeight"
            // The tag lets a recycled view ignore a result that was meant for its previous image.
            target.tag = key
            memoryCache.get(key)?.let {
                target.setImageBitmap(it)
                callback?.onSuccess()
                return
            }
            executor.execute {
                val bitmap = decode()
                if (bitmap != null) {
                    memoryCache.put(key, bitmap)
                }
                mainHandler.post {
                    if (target.tag != key) {
                        return@post
                    }
                    if (bitmap != null) {
                        target.setImageBitmap(bitmap)
                        callback?.onSuccess()
                    } else {
                        callback?.onError()
                    }
                }
            }
        }

        private fun decode(): Bitmap? = try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                null
            } else {
                val (width, height) = targetSize(bounds.outWidth, bounds.outHeight)
                var sampleSize = 1
                while (width > 0 && bounds.outWidth / (sampleSize * 2) >= width) {
                    sampleSize *= 2
                }
                val decoded = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                if (decoded != null && width > 0 && height > 0 && (decoded.width != width || decoded.height != height)) {
                    Bitmap.createScaledBitmap(decoded, width, height, true).also { if (it !== decoded) decoded.recycle() }
                } else {
                    decoded
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Unable to decode image")
            null
        }

        private fun targetSize(sourceWidth: Int, sourceHeight: Int): Pair<Int, Int> = when {
            targetWidth > 0 && targetHeight > 0 -> Pair(targetWidth, targetHeight)
            targetWidth > 0 -> Pair(targetWidth, (sourceHeight.toLong() * targetWidth / sourceWidth).toInt().coerceAtLeast(1))
            targetHeight > 0 -> Pair((sourceWidth.toLong() * targetHeight / sourceHeight).toInt().coerceAtLeast(1), targetHeight)
            else -> Pair(0, 0)
        }
    }
}
