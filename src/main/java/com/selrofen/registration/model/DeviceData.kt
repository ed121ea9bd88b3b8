/*
 * Holds a device's registration material as raw bytes and maps it into the networking Device
 * model, passing the fallback key through ECKeyData.toECKey(). toDevice never reads
 * privateSigningKey, so it stays out of the Device. Platform fields are fixed to ANDROID, and the
 * nested enum resolves numeric platform codes.
 */
package com.selrofen.registration.model

import com.selrofen.networking.model.Device
import com.selrofen.utils.Base64Utils
import com.selrofen.utils.HexUtils

data class DeviceData(
        val serverCommID: ByteArray,
        val messageProtoID: ByteArray,
        val appID: ByteArray,
        val publicSigningKey: ByteArray,
        val privateSigningKey: ByteArray,
        val signature: ByteArray,
        val refreshKey: ByteArray,
        val initialFallbackKey: ECKeyData,
        val description:ByteArray,
        val descriptionHash: String) {

    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it, and its value is
     * always 1.
     */
    val platformCode = PlatformType.ANDROID.code
    val type = PlatformType.ANDROID.type

    // Ids are sent hex-encoded, keys and description base64-encoded
    fun toDevice(): Device {
        return Device(
                HexUtils.toHexString(serverCommID),
                HexUtils.toHexString(messageProtoID),
                HexUtils.toHexString(appID),
                Base64Utils.toBase64String(publicSigningKey),
                Base64Utils.toBase64String(signature),
                Base64Utils.toBase64String(refreshKey),
                initialFallbackKey.toECKey(),
                Base64Utils.toBase64String(description),
                descriptionHash,
                platformCode,
                type)
    }

    enum class PlatformType (val code : Int, val type: String) {
        UNKNOWN(-1, "Unknown"),
        IOS(0, "iOS"),
        ANDROID(1, "Android"),
        MAC(2, "Mac"),
        LINUX(3, "Linux"),
        WINDOWS (4, "Windows");

        /**
         * Returns the first constant with a matching code, e.g. 3 gives LINUX and 7 gives UNKNOWN.
         */
        fun getByCode(code : Int) : PlatformType {
            PlatformType.values().forEach {
                if (it.code == code) {
                    return it
                }
            }
            return UNKNOWN
        }
    }

}
