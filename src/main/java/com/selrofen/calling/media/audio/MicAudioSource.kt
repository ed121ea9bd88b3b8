/*
 * Captures 16-bit mono PCM at 48 kHz from the microphone in voice-communication mode and hands the
 * raw bytes to callers through read. start stores the callback and builds the recorder lazily
 * through init. init also attaches echo cancellation, noise suppression and gain control to the
 * recorder's audio session when the device offers them. The recorder and effects sit in nullable
 * fields shared by every method, and a null audioRecord is what makes start run init again. reset
 * stops, releases and rebuilds, but leaves recording to a later start call.
 */
package com.selrofen.calling.media.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AudioEffect
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.calling.getTAG
import com.selrofen.calling.suppress
import timber.log.Timber

/**
 * Audio source that uses the microphone.
 */
internal class MicAudioSource : AudioSource {

    companion object {
        private const val SAMPLE_RATE = 48000
        private const val CHANNEL_COUNT = 1
        /**
         * 120 * 48000 / 1000 = 5760, the number of samples in 120 ms at 48 kHz; bufferSize reports
         * this same value.
         */
        private const val AUDIO_BUFFER_SIZE = 120 * SAMPLE_RATE / 1000
    }

    /**
     * Null until init succeeds, and set back to null when init throws, so isStarted is then false
     * and read returns 0.
     */
    private var audioRecord: AudioRecord? = null
    private var echoCanceler: AcousticEchoCanceler? = null
    private var noiseSuppressor: NoiseSuppressor? = null
    private var gainControl: AutomaticGainControl? = null

    /**
     * Set by start before init runs, so init errors raised during start reach it; when init runs
     * from reset it holds whatever the last start supplied, or null.
     */
    private var callback: AudioSource.Callback? = null

    init {
        Timber.i("Initializing ${getTAG(this)}")
    }

    /**
     * Builds the recorder, then each effect in turn. Any exception skips the remaining steps, is
     * logged and reported, is passed to the callback, and leaves audioRecord null. An effect that
     * is missing or can't be enabled is only logged, so recording can go ahead without it.
     */
    private fun init() {
        try {
            // The requested size is the larger of 5760 and the platform minimum for this format,
            // so it never drops below the platform's floor.
            val minBufferSize = Math.max(AUDIO_BUFFER_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT))
            audioRecord = AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize).run {
                // Recreate the recorder if the actual buffer is larger than the requested one
                if (minBufferSize < bufferSizeInFrames) {
                    // The first instance is released before its replacement is built with the
                    // reported bufferSizeInFrames as the size; otherwise it would never be
                    // released.
                    release()
                    AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInFrames)
                } else {
                    this
                }
            }
            // Let's make sure we have Acoustic Echo Canceler
            if (AcousticEchoCanceler.isAvailable()) {
                Timber.i("${getTAG(this)} AcousticEchoCanceler is available")
                // Create the AcousticEchoCanceler linked to our AudioRecord
                echoCanceler = AcousticEchoCanceler.create(audioRecord!!.audioSessionId)
                echoCanceler?.also {
                    if (!it.enabled) {
                        // Only a disabled effect is switched on; setEnabled returns a status code
                        // checked against AudioEffect.SUCCESS, and a failure is logged while the
                        // recorder stays usable.
                        val result = echoCanceler!!.setEnabled(true)
                        if (result == AudioEffect.SUCCESS) {
                            Timber.i("${getTAG(this)} Successfully enabled AcousticEchoCanceler")
                        } else {
                            Timber.e("${getTAG(this)} Unable to enable AcousticEchoCanceler: $result")
                        }
                    } else {
                        Timber.i("${getTAG(this)} AcousticEchoCanceler is already enabled")
                    }
                } ?: run {
                    // Reached when create gives back null for this session.
                    Timber.e("${getTAG(this)} Unable to create AcousticEchoCanceler")
                }
            } else {
                Timber.w("${getTAG(this)} AcousticEchoCanceler is not available")
            }
            // Let's make sure we have Noise Suppressor
            if (NoiseSuppressor.isAvailable()) {
                Timber.i("${getTAG(this)} NoiseSuppressor is available")
                // Create the NoiseSuppressor linked to our AudioRecord
                noiseSuppressor = NoiseSuppressor.create(audioRecord!!.audioSessionId)
                noiseSuppressor?.also {
                    if (!it.enabled) {
                        val result = noiseSuppressor!!.setEnabled(true)
                        if (result == AudioEffect.SUCCESS) {
                            Timber.i("${getTAG(this)} Successfully enabled NoiseSuppressor")
                        } else {
                            Timber.e("${getTAG(this)} Unable to enable NoiseSuppressor: $result")
                        }
                    } else {
                        Timber.i("${getTAG(this)} NoiseSuppressor is already enabled")
                    }
                } ?: run {
                    Timber.e("${getTAG(this)} Unable to create NoiseSuppressor")
                }
            } else {
                Timber.w("${getTAG(this)} NoiseSuppressor is not available")
            }
            // Let's make sure we have Automatic Gain Control
            if (AutomaticGainControl.isAvailable()) {
                Timber.i("${getTAG(this)} AutomaticGainControl is available")
                // Create the AutomaticGainControl linked to our AudioRecord
                gainControl = AutomaticGainControl.create(audioRecord!!.audioSessionId)
                gainControl?.also {
                    if (!it.enabled) {
                        val result = gainControl!!.setEnabled(true)
                        if (result == AudioEffect.SUCCESS) {
                            Timber.i("${getTAG(this)} Successfully enabled AutomaticGainControl")
                        } else {
                            Timber.e("${getTAG(this)} Unable to enable AutomaticGainControl: $result")
                        }
                    } else {
                        Timber.i("${getTAG(this)} AutomaticGainControl is already enabled")
                    }
                } ?: run {
                    Timber.e("${getTAG(this)} Unable to create AutomaticGainControl")
                }
            } else {
                Timber.w("${getTAG(this)} AutomaticGainControl is not available")
            }

        } catch (ex: Exception) {
            Timber.e("${getTAG(this)} Unable to initialize audio source")
            Timber.e(ex)
            SelrofenBugReporter.report(ex)
            // May be null when init is reached from reset before any start.
            callback?.onAudioSourceInitError(ex)
            audioRecord = null
        }
    }

    /**
     * Live capture has no end, so the source reports itself infinite with a length of 0.
     */
    override fun isInfinite(): Boolean =
        true

    override fun bufferSize(): Int = AUDIO_BUFFER_SIZE

    override fun length(): Long = 0

    override fun hasEchoCancellation(): Boolean {
        // True only when AudioSource does not blacklist AEC and the canceler was created and is
        // enabled; on a blacklisted device this stays false even with a working effect.
        return !AudioSource.isAECBlacklisted() && echoCanceler != null && echoCanceler!!.enabled
    }

    /**
     * Reads the recorder's live state, so it turns false after stop and is false while audioRecord
     * is null.
     */
    override fun isStarted(): Boolean =
        audioRecord != null && audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING

    override fun start(callback: AudioSource.Callback) {
        Timber.i("Starting ${getTAG(this)}")
        this.callback = callback
        // init runs only when no recorder exists, which happens on the first start or after a
        // failed init.
        if (audioRecord == null) init()

        suppress { audioRecord?.startRecording() }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // Returns 0 when not recording; otherwise it returns AudioRecord.read's result, the count
        // of bytes read or a negative error code.
        return if (!isStarted()) 0 else audioRecord!!.read(buffer, offset, length)
    }

    override fun stop() {
        Timber.i("Stopping ${getTAG(this)}")
        suppress { audioRecord?.stop() }
    }

    override fun reset() {
        stop()
        release()
        // Replaces the fields with fresh objects but does not restart recording, and a later start
        // skips init because audioRecord is then non-null.
        init()
    }

    override fun release() {
        Timber.i("Releasing ${getTAG(this)}")
        // The fields keep the released objects; only init, as called from reset, replaces them.
        suppress { audioRecord?.release() }
        suppress { echoCanceler?.release() }
        suppress { noiseSuppressor?.release() }
        suppress { gainControl?.release() }
    }
}
