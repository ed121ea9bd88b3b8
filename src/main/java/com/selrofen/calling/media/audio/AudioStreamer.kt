/*
 * Runs a background thread that reads fixed-size buffers from an AudioSource and passes each to
 * the Callback about every 20 ms. start starts the source with this object as its error callback,
 * then launches a new reader thread that loops while the source reports it is started. stop only
 * stops the source, which ends that loop. A finite source is stopped and released once the bytes
 * read reach its length. Source init errors are forwarded unchanged to the Callback.
 */
package com.selrofen.calling.media.audio

import android.os.SystemClock
import com.selrofen.calling.VERBOSE_LOGGING
import com.selrofen.calling.getTAG
import com.selrofen.calling.media.MediaStreamer
import com.selrofen.calling.suppress
import timber.log.Timber

/**
 * A wrapper class for audio sources. Continuously reads from the [source] and provides events when a frame should be encoded
 */
class AudioStreamer(
        val source: AudioSource,
        private val audioFormat: AudioFormat,
        private val callback: Callback
) : MediaStreamer, AudioSource.Callback {

    private var audioThread: Thread? = null

    init {
        Timber.i("Initializing ${getTAG(this)} with ${getTAG(source)} and format ${audioFormat.name}")
    }

    override fun isPlaying() = source.isStarted()

    override fun canSwitchSources(): Boolean = false

    /**
     * Does not work
     */
    override fun switchSources() =
            Timber.i("Unable to switch audio sources")

    /**
     * Resets the audio source and audio stream.
     */
    fun resetSource() {
        Timber.i("${getTAG(this)} Resetting audio source")
        val wasPlaying = isPlaying()
        // Stopping ends the reader thread, because it loops on isStarted; a fresh thread is made
        // only if the source was running before.
        stop()
        source.reset()
        if (wasPlaying) {
            start()
        }
    }

    override fun start() {
        if (isPlaying()) {
            Timber.e("${getTAG(this)} already started")
            return
        }
        Timber.i("Starting ${getTAG(this)}")
        // The source is started before the thread, so the loop's isStarted check passes on its
        // first pass.
        source.start(this)
        initAudioThread()
        audioThread?.start()
    }

    override fun stop() {
        if (!source.isStarted()) {
            Timber.e("${getTAG(this)} already stopped")
            return
        }
        Timber.i("Stopping ${getTAG(this)}")
        suppress {
            source.stop()
        }
    }

    override fun release() {
        Timber.i("Releasing ${getTAG(this)}")
        suppress {
            source.release()
        }
    }

    override fun onAudioSourceInitError(ex: Exception) =
            callback.onAudioSourceInitError(ex)

    private fun initAudioThread() {
        audioThread = Thread {
            Timber.i("${getTAG(this)} Starting audio stream thread $this")
            val bufferSize = source.bufferSize()
            val buffer = ByteArray(bufferSize)
            // Running total in ms: it goes negative when frames run late, and on-time frames pay
            // that back before any sleep.
            var timeDebt = 0L
            var totalBytes = 0L
            // Lateness is only counted after one frame has met the 20 ms budget, so slow reads at
            // startup build no debt.
            var hadOnTimeFrame = false
            while (source.isStarted()) {
                // Compares bytes read so far with the source length; an infinite source skips this
                // and runs until it is stopped.
                if (!source.isInfinite() && totalBytes >= source.length()) {
                    // End of source
                    Timber.i("${getTAG(this)} Reached end of audio source")
                    stop()
                    release()
                    break
                } else {
                    // Read frames periodically
                    val starttime = SystemClock.elapsedRealtime()
                    val bytesRead = source.read(buffer, 0, bufferSize)
                    totalBytes += bytesRead
                    // A read of zero or fewer bytes is not sent and skips pacing, so the loop
                    // reads again at once.
                    if (bytesRead > 0) {
                        // The same array is passed each time and overwritten by the next read.
                        callback.onAudioFrame(buffer)
                        // 20 millisec between sample frames
                        val spareTime = starttime + 20L - SystemClock.elapsedRealtime()
                        if (spareTime < 0) {
                            if (hadOnTimeFrame) {
                                timeDebt += spareTime
                                if (VERBOSE_LOGGING) {
                                    Timber.d("${getTAG(this)} Audio input behind real time by ${timeDebt}ms")
                                }
                            }
                        } else {
                            // For example, a debt of -30 with 15 ms spare leaves -15 and no sleep,
                            // while a debt of 0 with 12 ms spare sleeps 12 ms.
                            timeDebt += spareTime
                            if (timeDebt > 0) {
                                Thread.sleep(timeDebt)
                                timeDebt = 0
                            }
                            hadOnTimeFrame = true
                        }
                    }
                }
            }
            Timber.i("${getTAG(this)} Finished audio playback thread $this")
        }
    }

    interface Callback {
        /**
         * Fired when sufficient audio data is available and should be transmitted to audio consumer
         */
        fun onAudioFrame(frame: ByteArray)

        /**
         * Fired when a [AudioSource] fails to open its OS source. Probably need to retry the call.
         */
        fun onAudioSourceInitError(ex: Exception)
    }
}
