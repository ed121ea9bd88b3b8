/*
 * Plays 16-bit mono PCM at 48 kHz through a streaming AudioTrack on the voice-call stream. start
 * creates the track once, sets maximum volume and plays. stop only pauses, so a later start
 * resumes the same track, and release flushes, stops and frees it. push writes a frame only while
 * the track is playing; otherwise it drops the frame and sleeps 10 ms, which slows a caller that
 * feeds frames in a loop. A failure in start is logged, reported, passed to the Callback and sets
 * sawError, after which start refuses to run.
 */
package com.selrofen.calling.media.audio

import android.media.AudioManager
import android.media.AudioTrack
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.calling.VERBOSE_LOGGING
import com.selrofen.calling.getTAG
import com.selrofen.calling.media.MediaController
import com.selrofen.calling.suppress
import timber.log.Timber

/**
 * Implementation of an audio player which plays PCM audio through an [AudioTrack].
 */
class AudioPlayer(private val callback: Callback) : MediaController {
    companion object {
        /**
         * Size of audio buffer. 60ms * 48khz * [CHANNEL_COUNT] * 2 bytes per sample = 5760 bytes
         */
        private const val AUDIO_BUFFER_SIZE = 5760

        /**
         * Sample rate.
         */
        private const val SAMPLE_RATE = 48000

        /**
         * Number of channels. Should always be 1, no stereo.
         */
        private const val CHANNEL_COUNT = 1
    }

    /**
     * Set when start fails and never cleared, so after one failure this player cannot be started
     * again.
     */
    private var sawError = false
    private var audioTrack: AudioTrack? = null

    init {
        Timber.i("Initializing ${getTAG(this)}")
    }

    /**
     * Needs both an initialized track and the playing state; a null track counts as not playing.
     */
    override fun isPlaying(): Boolean {
        return audioTrack?.run {
            state == AudioTrack.STATE_INITIALIZED && playState == AudioTrack.PLAYSTATE_PLAYING
        } ?: false
    }

    fun push(buffer: ByteArray) {
        if (!isPlaying()) {
            // Drop the frame while the player is stopped
            try {
                if (VERBOSE_LOGGING) {
                    Timber.e("${getTAG(this)} Dropping audio frame because player is stopped")
                }
                Thread.sleep(10)
            } catch (ex: Exception) {
            }
            return
        }
        // In streaming mode this blocking write waits until the buffer is queued, which paces the
        // caller to playback speed.
        audioTrack?.write(buffer, 0, buffer.size)
    }

    override fun start() {
        if (sawError) {
            Timber.e("${getTAG(this)} Unable to start audio player because it previously threw an error")
            return
        }
        if (isPlaying()) {
            Timber.e("${getTAG(this)} is already started")
            return
        }
        Timber.i("Starting ${getTAG(this)}")
        try {
            if (audioTrack == null) {
                // Only allocate AudioTrack one time
                audioTrack = AudioTrack(
                    AudioManager.STREAM_VOICE_CALL,
                    SAMPLE_RATE,
                    if (CHANNEL_COUNT == 1) {
                        android.media.AudioFormat.CHANNEL_OUT_MONO
                    } else {
                        android.media.AudioFormat.CHANNEL_OUT_STEREO
                    },
                    android.media.AudioFormat.ENCODING_PCM_16BIT,
                    AUDIO_BUFFER_SIZE,
                    AudioTrack.MODE_STREAM
                )
            }
            audioTrack?.setVolume(AudioTrack.getMaxVolume())
            audioTrack?.play()
        } catch (ex: Exception) {
            Timber.e("${getTAG(this)} Unable to initialize AudioTrack")
            Timber.e(ex)
            SelrofenBugReporter.report(IllegalStateException("Unable to start AudioTrack", ex))
            callback.onAudioPlayerInitError(ex)
            sawError = true
        }
    }

    override fun stop() {
        Timber.i("Stopping ${getTAG(this)}")
        // Pausing keeps the track and its queued data, so the play call in start can resume it.
        audioTrack?.pause()
    }

    override fun release() {
        Timber.i("Releasing ${getTAG(this)}")
        audioTrack?.run {
            suppress { flush() }
            suppress { stop() }
            suppress { release() }
        }
    }

    interface Callback {
        /**
         * Fired when the [AudioTrack] fails to start.
         */
        fun onAudioPlayerInitError(ex: Exception)
    }
}
