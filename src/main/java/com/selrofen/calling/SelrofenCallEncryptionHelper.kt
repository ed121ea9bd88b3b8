package com.selrofen.calling

import com.lanbetro.selrofen.NPLCrypto
import com.quavaria.spin.api.popcorn.PopcornEncryptionHelper

/**
 *  A PopcornEncryptionHelper implementation.  When instantiated, this registers the call's
 *  media streams with NPLCrypto using the active call key
 */
class SelrofenCallEncryptionHelper(private val activeCallKey: ByteArray) : PopcornEncryptionHelper {
    /**
     * Remote audio streams are registered for decoding with the same key used for our own
     * published streams, so every participant must hold this one call key.
     */
    override fun onUserAudioSubscribed(streamID: String) {
        NPLCrypto.addDecodeStream(streamID, activeCallKey)
    }
    override fun onUserVideoSubscribed(streamID: String) {
        NPLCrypto.addDecodeStream(streamID, activeCallKey)
    }
    /**
     * Our own published streams are registered for encoding, while subscribed streams are
     * registered for decoding.
     */
    override fun onSelfAudioPublished(streamID: String) {
        NPLCrypto.addEncodeStream(streamID, activeCallKey)
    }
    override fun onSelfVideoPublished(streamID: String) {
        NPLCrypto.addEncodeStream(streamID, activeCallKey)
    }
}
