/*
 * Callback interface that receives the new AudioState for an audio item identified by guid.
 */
package com.selrofen.files

interface AudioStateListener {
    fun onAudioStateChanged(guid: String, state: AudioState)
}
