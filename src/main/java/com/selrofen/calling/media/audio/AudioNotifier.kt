/*
 * Plays a short sound from an app asset on its own background thread. The constructor starts a
 * HandlerThread and prepares a MediaPlayer from the asset at 0.1 volume. run posts a replay from
 * the start to that thread, which is skipped while the sound is still playing. release posts stop
 * and release, then asks the thread to quit. If the asset fails to load, the error is only logged
 * and later run calls do nothing.
 */
package com.selrofen.calling.media.audio

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import com.selrofen.calling.getTAG
import com.selrofen.calling.suppress
import timber.log.Timber

/**
 * Utility class for playing a notification sound from an asset.
 */
internal class AudioNotifier(context: Context, audioAssetPath: String) {
    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null
    private var mediaPlayer: MediaPlayer? = null

    init {
        Timber.i("Initializing AudioNotifier")
        handlerThread = HandlerThread("${getTAG(this)}/$audioAssetPath").also {
            it.start()
            handler = Handler(it.looper)
        }

        try {
            context.assets.openFd(audioAssetPath).use { afd ->
                mediaPlayer = MediaPlayer().apply {
                    setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    prepare()
                    setVolume(0.1f, 0.1f)
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    fun run() {
        handler?.post(::notifyInternal)
    }

    fun release() {
        handler?.post {
            suppress { mediaPlayer?.stop() }
            suppress { mediaPlayer?.release() }
        }
        // quitSafely still runs the stop and release posted just above before the looper ends.
        suppress { handlerThread?.quitSafely() }
    }

    private fun notifyInternal() {
        mediaPlayer?.let { mp ->
            if (mp.isPlaying) {
                // Already playing
                Timber.w("Already playing notification sound")
                return
            }
            suppress {
                mp.seekTo(0)
                mp.start()
            }
        }
    }

}
