/*
 * Wraps one MediaPlayer for a single uri and keeps the isPlaying and isPaused flags in step with
 * it. play builds and prepares a fresh player; a main-looper Runnable then reports the position
 * every 100 ms while playing, and pause and resume stop and restart that tick. Completion, stop
 * and errors all end in stopPlayer, which releases the player. stop and fail also clear the shared
 * companion instance when it is this player, and getInstance stops the previous player before
 * making a new one.
 */
package com.selrofen.enterprise.util.helpers

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import timber.log.Timber

/**
 * Plays one audio file (a voice memo) and reports start, progress (milliseconds played), stop and
 * error to its listener. One player at a time: [getInstance] stops the previous one.
 */
class AudioPlayer private constructor(
    private val context: Context,
    private val uri: Uri,
    private val listener: AudioPlayerListener
) {

    interface AudioPlayerListener {
        fun onAudioStarted(maxDuration: Int)
        fun onAudioStopped()
        fun onAudioProgress(progress: Int)
        fun onAudioError()
    }

    private var mediaPlayer: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * It reposts itself only while isPlaying holds, so clearing the flag, removing callbacks or
     * nulling the player ends the loop.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            val player = mediaPlayer ?: return
            if (isPlaying) {
                listener.onAudioProgress(player.currentPosition)
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    var isPlaying = false
        private set

    var isPaused = false
        private set

    fun play() {
        // A repeated play starts over with a new MediaPlayer; the old one is released without a
        // listener call.
        stopPlayer()
        try {
            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                setDataSource(context, uri)
                setOnCompletionListener { stop() }
                setOnErrorListener { _, what, extra ->
                    Timber.e("Audio playback error %d/%d", what, extra)
                    fail()
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    true
                }
                // prepare blocks the calling thread until the source is ready; a bad uri throws
                // here and lands in the catch.
                prepare()
                start()
            }
            isPlaying = true
            isPaused = false
            // duration is in milliseconds, the same scale as the positions sent later to
            // onAudioProgress.
            listener.onAudioStarted(mediaPlayer?.duration ?: 0)
            handler.post(progressTick)
        } catch (e: Exception) {
            Timber.e(e, "Unable to play audio")
            fail()
        }
    }

    fun pause() {
        val player = mediaPlayer ?: return
        if (isPlaying) {
            player.pause()
            isPlaying = false
            isPaused = true
            handler.removeCallbacks(progressTick)
        }
    }

    fun resume() {
        val player = mediaPlayer ?: return
        if (isPaused) {
            player.start()
            isPlaying = true
            isPaused = false
            handler.post(progressTick)
        }
    }

    /**
     * Stops and releases the player, telling the listener once.
     */
    fun stop() {
        // This is read before stopPlayer nulls the player, so a second stop, or a stop after fail,
        // sends no further onAudioStopped.
        val wasActive = mediaPlayer != null
        stopPlayer()
        if (instance === this) {
            instance = null
        }
        if (wasActive) {
            listener.onAudioStopped()
        }
    }

    private fun fail() {
        stopPlayer()
        if (instance === this) {
            instance = null
        }
        listener.onAudioError()
    }

    private fun stopPlayer() {
        handler.removeCallbacks(progressTick)
        isPlaying = false
        isPaused = false
        mediaPlayer?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                // Not started yet; release below is enough.
            }
            it.release()
        }
        mediaPlayer = null
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 100L

        private var instance: AudioPlayer? = null

        /**
         * A new player for [uri]; any player still running is stopped first.
         */
        @JvmStatic
        fun getInstance(context: Context, uri: Uri, listener: AudioPlayerListener): AudioPlayer {
            // Stopping the old player calls its own listener's onAudioStopped before the new
            // player exists.
            instance?.stop()
            // The application context is stored instead of the passed one, so a player kept in
            // instance holds no Activity.
            return AudioPlayer(context.applicationContext, uri, listener).also { instance = it }
        }
    }
}
