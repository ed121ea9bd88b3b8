/*
 * Builds the Android intents that a client app sends to a target app for launching its manager
 * screen, pairing, and encrypted API requests, and encrypts and decrypts those request payloads.
 * Every factory stamps the intent with the package stored by setTargetApp, so that call must come
 * before any intent is built. Pairing requests go out as plain protobuf bytes. The pairing ack and
 * every other request are serialized into a SelrofenAPIRequest envelope, then passed through
 * encryptData with the shared key. decryptData reverses the byte layout that encryptData writes.
 */
package com.selrofen.android.api

import android.content.Context
import android.content.Intent
import com.selrofen.android.api.SelrofenAPIObjects.AppInfo
import com.selrofen.android.api.SelrofenAPIRequests.CallRequest
import com.selrofen.android.api.SelrofenAPIRequests.CreateConvoRequest
import com.selrofen.android.api.SelrofenAPIRequests.DeleteMessageRequest
import com.selrofen.android.api.SelrofenAPIRequests.EditConvoRequest
import com.selrofen.android.api.SelrofenAPIRequests.FileDownloadRequest
import com.selrofen.android.api.SelrofenAPIRequests.GetContactsRequest
import com.selrofen.android.api.SelrofenAPIRequests.GetConvosRequest
import com.selrofen.android.api.SelrofenAPIRequests.GetMessagesRequest
import com.selrofen.android.api.SelrofenAPIRequests.GetUserAvatarRequest
import com.selrofen.android.api.SelrofenAPIRequests.GetUserSettingsRequest
import com.selrofen.android.api.SelrofenAPIRequests.MessageNotificationAckRequest
import com.selrofen.android.api.SelrofenAPIRequests.SendMessageRequest
import com.selrofen.android.api.SelrofenAPIRequests.SubscriptionRequest
import com.selrofen.android.api.SelrofenAPIRequests.UnlockMessageRequest
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Holds one mutable field, targetAppPackage, and it is shared by every caller in the process.
 * Changing it with setTargetApp redirects all intents built afterwards.
 */
object SelrofenAPI {

    /**
     * The public action strings below are all built from this prefix, so a receiver must match the
     * full composed strings.
     */
    private const val INTENT_ACTION_BASE = "com.selrofen.android.api"

    /**
     * Pairing, the pairing ack and ordinary requests each use a distinct action, and calls get
     * their own INTENT_ACTION_CALL.
     */
    const val INTENT_ACTION_PAIR_APP = "$INTENT_ACTION_BASE.pairing"
    const val INTENT_ACTION_REQUEST = "$INTENT_ACTION_BASE.request"
    const val INTENT_ACTION_RESPONSE = "$INTENT_ACTION_BASE.response"
    const val INTENT_ACTION_CALL = "$INTENT_ACTION_BASE.request.call"
    const val INTENT_ACTION_LAUNCH_API_MANAGER = "$INTENT_ACTION_BASE.manage"

    /**
     * These are the Intent extra keys. Sender and receiver must agree on them exactly, because
     * values are looked up by these names.
     */
    const val EXTRA_API_REQUEST = "apiRequest"
    const val EXTRA_API_RESPONSE = "apiResponse"
    const val EXTRA_API_ERROR = "apiError"
    const val EXTRA_PAIRING_REQUEST = "pairingRequest"
    const val EXTRA_PAIRING_RESPONSE = "pairingResponse"
    const val EXTRA_PACKAGE_NAME = "packageName"

    // encryption versions
    private const val ENCRYPTION_VERSION = 1
    /**
     * Gives the numeric value 1 a name. decryptData compares the first byte of incoming data
     * against it.
     */
    private const val ENCRYPTION_VERSION_AES_GCM_NOPADDING = ENCRYPTION_VERSION

    // GCM encryption settings
    private const val CIPHER_TRANSFORMATION = "AES/GCM/NoPadding"
    /**
     * The key bytes are wrapped as an AES key, so getCipher accepts only valid AES key lengths of
     * 16, 24 or 32 bytes. Any other length makes Cipher.init throw.
     */
    private const val ENCRYPTION_KEY_ALGO = "AES"
    /**
     * This is the IV length in bytes. Both the writer and the reader use it to find where the
     * ciphertext starts, so changing it breaks decryption of data already produced.
     */
    private const val GCM_IV_LENGTH = 12

    /**
     * This is read at the moment each intent is built, not when it is sent. An intent built before
     * setTargetApp keeps the old value.
     */
    private var targetAppPackage = ""

    /**
     * Call this before building any intent, since every factory reads the stored package.
     */
    fun setTargetApp(packageName: String) {
        targetAppPackage = packageName
    }

    /**
     * The intent carries only an action and a target package, with no extras and no encryption.
     */
    fun createLaunchSelrofenIntent(): Intent {
        return Intent().apply {
            setPackage(targetAppPackage)
            action = INTENT_ACTION_LAUNCH_API_MANAGER
        }
    }

    /**
     * The request is neither encrypted nor keyed here, because no shared key exists yet during
     * pairing. The identifier and AppInfo travel as plain serialized bytes under
     * EXTRA_PAIRING_REQUEST.
     */
    fun createPairingIntent(appInfo: AppInfo, identifier: String = ""): Intent {
        val pairingRequest = SelrofenAPIRequests.PairingRequest.newBuilder().setAppInfo(appInfo).build()
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setPairingRequest(pairingRequest)
                .build()
        return Intent().apply {
            setPackage(targetAppPackage)
            action = INTENT_ACTION_PAIR_APP
            putExtra(EXTRA_PACKAGE_NAME, appInfo.packageName)
            putExtra(EXTRA_PAIRING_REQUEST, apiRequest.toByteArray())
        }
    }

    /**
     * This overload builds the AppInfo through context.createAppInfo and then follows the same
     * steps as the overload above. Changes to the intent layout must be made in both.
     */
    fun createPairingIntent(context: Context, packageName: String, appDescription: String, identifier: String = ""): Intent {
        val appInfo = context.createAppInfo(packageName, appDescription)
        val pairingRequest = SelrofenAPIRequests.PairingRequest.newBuilder().setAppInfo(appInfo).build()
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setPairingRequest(pairingRequest)
                .build()
        return Intent().apply {
            setPackage(targetAppPackage)
            action = INTENT_ACTION_PAIR_APP
            putExtra(EXTRA_PACKAGE_NAME, appInfo.packageName)
            putExtra(EXTRA_PAIRING_REQUEST, apiRequest.toByteArray())
        }
    }

    /**
     * The ack uses the pairing action but puts an empty PairingAckRequest, encrypted with the key,
     * under EXTRA_API_REQUEST instead of EXTRA_PAIRING_REQUEST. A receiver can therefore tell it
     * apart from the first pairing step by which extra is present.
     */
    fun createPairingAckIntent(packageName: String, key: ByteArray, identifier: String = ""): Intent {
        val pairingAckRequest = SelrofenAPIRequests.PairingAckRequest.newBuilder().build()
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setPairingAckRequest(pairingAckRequest)
                .build()
                .toByteArray()
        val encryptedByteArray = encryptData(apiRequest, key)
        return Intent().apply {
            setPackage(targetAppPackage)
            action = INTENT_ACTION_PAIR_APP
            // The packageName argument goes into an extra and is separate from the destination,
            // which comes from targetAppPackage.
            putExtra(EXTRA_PACKAGE_NAME, packageName)
            putExtra(EXTRA_API_REQUEST, encryptedByteArray)
        }
    }

    /**
     * Each overload wraps one request type in the SelrofenAPIRequest envelope with the caller's
     * identifier. The identifier defaults to empty when the caller has nothing to match replies
     * against.
     */
    fun createRequestIntent(packageName: String, request: GetContactsRequest, key: ByteArray, identifier: String = ""): Intent {
        // In every overload below, the identifier sits inside the envelope, so it is encrypted
        // together with the request. Only createAPIRequestIntent applies the key and the action.
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setGetContactsRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: GetConvosRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setGetConvosRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: CreateConvoRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setCreateConvoRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: EditConvoRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setEditConvoRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: GetMessagesRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setGetMessagesRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: SendMessageRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setSendMessageRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: DeleteMessageRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setDeleteMessageRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: FileDownloadRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setFileDownloadRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: SubscriptionRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setSubscriptionRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: MessageNotificationAckRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setMessageNotificationAckRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: GetUserSettingsRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setGetUserSettingsRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: UnlockMessageRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setUnlockMessageRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    fun createRequestIntent(packageName: String, request: GetUserAvatarRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setGetUserAvatarRequest(request)
                .build()
        return createAPIRequestIntent(packageName, apiRequest, key)
    }

    /**
     * Unlike the other overloads, this one does not delegate to createAPIRequestIntent. It
     * serializes and encrypts inline so that it can use INTENT_ACTION_CALL instead of
     * INTENT_ACTION_REQUEST.
     */
    fun createRequestIntent(packageName: String, request: CallRequest, key: ByteArray, identifier: String = ""): Intent {
        val apiRequest = SelrofenAPIRequests.SelrofenAPIRequest.newBuilder()
                .setIdentifier(identifier)
                .setCallRequest(request)
                .build()
                .toByteArray()
        val encryptedByteArray = encryptData(apiRequest, key)
        return Intent().apply {
            setPackage(targetAppPackage)
            action = INTENT_ACTION_CALL
            putExtra(EXTRA_PACKAGE_NAME, packageName)
            putExtra(EXTRA_API_REQUEST, encryptedByteArray)
        }
    }

    /**
     * Serializes before encrypting. The receiver must decrypt with the same key and then parse a
     * SelrofenAPIRequest.
     */
    private fun createAPIRequestIntent(packageName: String, apiRequest: SelrofenAPIRequest, key: ByteArray): Intent {
        val byteArray = apiRequest.toByteArray()
        val encryptedByteArray = encryptData(byteArray, key)
        return Intent().apply {
            setPackage(targetAppPackage)
            action = INTENT_ACTION_REQUEST
            putExtra(EXTRA_PACKAGE_NAME, packageName)
            putExtra(EXTRA_API_REQUEST, encryptedByteArray)
        }
    }

    /**
     * A new Cipher is created and initialized on each call, so no cipher state is shared between
     * encryptions or between threads.
     */
    private fun getCipher(opmode: Int, key: ByteArray, IV: ByteArray): Cipher {
        val sKeySpec = SecretKeySpec(key, ENCRYPTION_KEY_ALGO)
        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
        cipher.init(opmode, sKeySpec, IvParameterSpec(IV))
        return cipher
    }

    /**
     * The output layout is one version byte, then 12 IV bytes, then the GCM output. For a 20-byte
     * payload, bytes 1 to 12 are the IV and the ciphertext plus its authentication tag starts at
     * index 13.
     */
    fun encryptData(data: ByteArray, key: ByteArray): ByteArray {
        // A fresh random IV is drawn on every call. GCM with the same key must never reuse an IV,
        // and because the IV is stored in the output, the reader needs nothing beyond the key.
        val IV = ByteArray(GCM_IV_LENGTH)
        val sRand = SecureRandom.getInstanceStrong()
        sRand.nextBytes(IV)
        // doFinal returns the ciphertext with the GCM authentication tag appended. decryptData
        // later passes all of it back to doFinal as one block.
        val encodedString = getCipher(Cipher.ENCRYPT_MODE, key, IV).doFinal(data)
        // put the version byte and the IV in front of the encrypted data
        return ByteArrayOutputStream().use {
            // ByteArrayOutputStream.write(Int) keeps only the low 8 bits, so the version 1 becomes
            // exactly one leading byte.
            it.write(ENCRYPTION_VERSION)
            it.write(IV)
            it.write(encodedString)
            it.toByteArray()
        }
    }

    /**
     * The first byte selects the decryption scheme. Version 1 is the only scheme handled, and any
     * other value throws IllegalArgumentException.
     */
    fun decryptData(data: ByteArray, key: ByteArray): ByteArray {
        // An empty array fails here with an index error before any version check.
        val encryptionVersion = data[0]
        when (encryptionVersion) {
            ENCRYPTION_VERSION_AES_GCM_NOPADDING.toByte() -> {
                return decryptAESGCMNoPadding(data, key)
            }
            else -> {
                throw IllegalArgumentException("Invalid encrypted data")
            }
        }
    }

    /**
     * This mirrors encryptData's layout. copyOfRange(1, 13) takes the 12 IV bytes, and the
     * ciphertext runs from index 13 to the end. If the input is shorter than 13 bytes, the second
     * copy throws because its start passes its end.
     */
    private fun decryptAESGCMNoPadding(data: ByteArray, key: ByteArray): ByteArray {
        // after the version byte comes the IV
        val IV = data.copyOfRange(1, GCM_IV_LENGTH + 1)
        // next comes the encoded data
        val encodedData = data.copyOfRange(IV.size + 1, data.size)
        // The cipher is initialized with the IV read from the data, not a new one, so it matches
        // the IV used to encrypt.
        val cipher = getCipher(Cipher.DECRYPT_MODE, key, IV)
        // A wrong key, or any change to the IV, ciphertext or tag, makes GCM authentication fail,
        // and doFinal throws instead of returning altered bytes.
        return cipher.doFinal(encodedData)
    }
}
