package com.selrofen.enterprise.chat

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.SystemClock
import android.text.format.DateUtils
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.helpers.AudioPlayer
import timber.log.Timber
import java.io.File

/**
 * The composer's voice memo controls: the record button starts and stops the device's recorder
 * (the chronometer and the recording indicator show while it runs), then the memo can be played
 * back (with the app's [AudioPlayer], its progress and time shown) or deleted; [recordedFile] and
 * [duration] are what the send button sends.
 */
class VoiceMemoRecorder(private val fragment: Fragment, private val permissionRequestCode: Int) :
    AudioPlayer.AudioPlayerListener {

    companion object {
        const val MIME_TYPE = "audio/mp4"
        /** The composer holds one memo at a time, recorded into this file of the app's cache. */
        const val FILE_NAME = "voice_memo.m4a"
    }

    private var root: View? = null
    private var recorder: MediaRecorder? = null
    private var player: AudioPlayer? = null
    private var file: File? = null
    private var startedAt = 0L

    /** The memo recorded and not yet sent or deleted. */
    var recordedFile: File? = null
        private set

    /** The recorded memo's length in milliseconds. */
    var duration = 0L
        private set

    val isRecording: Boolean
        get() = recorder != null

    val isPlaying: Boolean
        get() = player?.isPlaying == true

    fun bind(view: View) {
        root = view
        view.findViewById<View?>(R.id.voice_record_button)?.setOnClickListener { if (isRecording) stop() else record() }
        view.findViewById<View?>(R.id.playback_button)?.setOnClickListener { if (isPlaying) stopPlayback() else play() }
        view.findViewById<View?>(R.id.delete_button)?.setOnClickListener { delete() }
        view.findViewById<TextView?>(R.id.recording_text)?.setText(R.string.reply_preview_type_voice_memo)
        showState()
    }

    /** Starts recording into the app's cache, asking for the microphone first if it isn't granted. */
    fun record() {
        val context = fragment.requireContext()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), permissionRequestCode)
            return
        }
        delete()
        val output = File(context.cacheDir, FILE_NAME)
        try {
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(output.path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            Timber.e(e, "Unable to start recording")
            recorder?.release()
            recorder = null
            return
        }
        file = output
        startedAt = SystemClock.elapsedRealtime()
        root?.findViewById<Chronometer?>(R.id.record_chronometer)?.apply {
            base = startedAt
            start()
        }
        showState()
    }

    /** Stops recording; the memo is kept for play back, delete or send. */
    fun stop() {
        val current = recorder ?: return
        recorder = null
        duration = SystemClock.elapsedRealtime() - startedAt
        try {
            current.stop()
        } catch (e: RuntimeException) {
            // Stopped before any audio was taken: the device keeps no file.
            Timber.e(e, "Recording stopped with no audio")
        }
        current.release()
        root?.findViewById<Chronometer?>(R.id.record_chronometer)?.stop()
        recordedFile = file?.takeIf { it.exists() && it.length() > 0 }
        if (recordedFile == null) file?.delete()
        showState()
    }

    fun play() {
        val memo = recordedFile ?: return
        stopPlayback()
        player = AudioPlayer.getInstance(fragment.requireContext(), Uri.fromFile(memo), this)
        player?.play()
    }

    fun stopPlayback() {
        player?.stop()
        player = null
    }

    override fun onAudioStarted(maxDuration: Int) {
        root?.findViewById<ProgressBar?>(R.id.audio_progress)?.max = maxDuration
        showState()
    }

    override fun onAudioProgress(progress: Int) {
        root?.findViewById<ProgressBar?>(R.id.audio_progress)?.progress = progress
        showTime(progress.toLong())
    }

    override fun onAudioStopped() {
        player = null
        showState()
    }

    override fun onAudioError() {
        Timber.e("Unable to play the voice memo")
        player = null
        showState()
    }

    /** Drops the recorded memo and its file. */
    fun delete() {
        stopPlayback()
        recordedFile?.delete()
        recordedFile = null
        duration = 0
        showState()
    }

    fun release() {
        stop()
        stopPlayback()
        root = null
    }

    private fun showState() {
        val view = root ?: return
        fun show(id: Int, shown: Boolean) {
            view.findViewById<View?>(id)?.visibility = if (shown) View.VISIBLE else View.GONE
        }
        val recorded = recordedFile != null
        show(R.id.record_chronometer, isRecording)
        show(R.id.recording_indicator, isRecording)
        show(R.id.recording_text, isRecording)
        show(R.id.playback_button, recorded)
        show(R.id.audio_progress, recorded)
        show(R.id.audio_duration_text, recorded)
        show(R.id.delete_button, recorded)
        // The record button stops a recording; the playback button stops the memo playing.
        view.findViewById<ImageView?>(R.id.voice_record_button)?.setImageResource(if (isRecording) R.drawable.word_stop else R.drawable.word_voice)
        view.findViewById<ImageView?>(R.id.playback_button)?.setImageResource(if (isPlaying) R.drawable.word_stop else R.drawable.word_play)
        if (!isPlaying) {
            view.findViewById<ProgressBar?>(R.id.audio_progress)?.progress = 0
            showTime(duration)
        }
    }

    private fun showTime(milliseconds: Long) {
        root?.findViewById<TextView?>(R.id.audio_duration_text)?.text = DateUtils.formatElapsedTime(milliseconds / 1000)
    }
}
