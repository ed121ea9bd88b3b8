/*
 * Sending-side contract: pushNewDeviceData yields a Boolean, and pushVerificationData turns
 * verification key bytes into a String, each as a Single.
 */
package com.selrofen.networking.requests

import io.reactivex.rxjava3.core.Single

interface PushNewDeviceService {
    fun pushNewDeviceData(newDeviceKey: String?, supportsContentSync: Boolean, syncMessages: Boolean): Single<Boolean>
    fun pushVerificationData(newDeviceVerificationKey: ByteArray): Single<String>
}
