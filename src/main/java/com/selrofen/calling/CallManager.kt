/*
 * Declares the contract for the component that tracks the active call, applies call and media
 * settings, and starts a call. Setup failures come back from joinCall as a CallError value.
 */
package com.selrofen.calling

import com.quavaria.spin.api.popcorn.PopcornEncryptionHelper
import com.selrofen.calling.connection.Call
import com.selrofen.calling.media.audio.AECType

interface CallManager {

    /**
     * The default derives on-call state only from getActiveCall. An implementation that returns
     * null there is therefore never reported as on a call unless it overrides this.
     */
    fun isOnCall(): Boolean {
        return getActiveCall() != null
    }

    fun isOnTelephonyCall(): Boolean
    fun isOnExternalVoipCall(): Boolean
    fun isShuttingDown(): Boolean
    fun isCallingSupported(): Boolean
    fun getActiveCall(): Call?

    fun setOpusEncodingEnabled(enabled: Boolean)
    fun setEnableHostSpeakerPhone(enabled: Boolean)
    fun setOpenGLEnabled(enabled: Boolean)
    fun setVideoBackgroundColor(color: Int)
    fun setSendMetaDataEnabled(enabled: Boolean)
    fun setParticipantLeaveNotifierEnabled(enabled: Boolean)
    fun setSquareVideoCroppingEnabled(enabled: Boolean)
    fun setBandwidthLoggingEnabled(enabled: Boolean)
    fun setShowFPSEnabled(enabled: Boolean)
    fun setShowVideoStatsEnabled(enabled: Boolean)
    fun setEnableAutoReconnect(enabled: Boolean)
    fun setAECOverride(aecType: AECType)

    /**
     * Callers without a proxy or TCP setup can omit the last four arguments. They default to
     * proxying off, UDP proxying off, TCP calling off and a proxyPort of -1.
     */
    fun joinCall(
        eventID: String,
        initiator: String,
        isUserHost: Boolean,
        host: String,
        hostV6: String,
        tcpPort: Int?,
        certificates: List<String>,
        networkCode: String,
        userID: String,
        encryptedUsername: ByteArray,
        audioOnly: Boolean,
        startWithAudio: Boolean,
        startWithVideo: Boolean,
        encryptionHelper: PopcornEncryptionHelper,
        encryptPtr: Long,
        decryptPtr: Long,
        useProxy: Boolean = false,
        proxyPort: Int = -1,
        useProxyUDP: Boolean = false,
        useTCPCalling: Boolean = false,
    ): CallError
}
