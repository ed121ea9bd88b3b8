/*
 * Builds the key material for a new user or device, registers it with the server, and sets up a
 * local session once the server accepts. An initialize overload must run first: it derives a
 * ContextGenResult, then init turns that into UserData and DeviceData, and every register or reset
 * call sends and later stores these three fields. Each register and reset operation comes in two
 * shapes: a Single that always reports through a RegistrationResult, and a Completable that
 * signals failure as an error. After the server accepts, initializeLocalDevice encrypts keys with
 * the local cipher, saves the username to preferences and creates the session.
 */
package com.selrofen.registration

import android.content.Context

import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.ProvisionUserDetails
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenAccount
import com.lanbetro.selrofen.SelrofenKeyPair
import com.lanbetro.selrofen.SelrofenKeyPairFactory
import com.selrofen.crypto.ContextGenResult
import com.selrofen.crypto.RootKeys
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.model.AddDeviceRequest
import com.selrofen.networking.model.CheckAccountRequest
import com.selrofen.networking.model.CheckAccountResponse
import com.selrofen.networking.model.CreateAccountRequest
import com.selrofen.networking.model.CreateProNetworkRequest
import com.selrofen.networking.model.CreateProNetworkResponse
import com.selrofen.networking.model.IsEmailVerifiedRequest
import com.selrofen.networking.model.IsEmailVerifiedResponse
import com.selrofen.networking.model.ProvisionSSOUserRequest
import com.selrofen.networking.model.ProvisionSSOUserResponse
import com.selrofen.networking.model.ResetAccountRequest
import com.selrofen.registration.model.DeviceData
import com.selrofen.registration.model.ECKeyData
import com.selrofen.registration.model.UserData
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.sdk.SelrofenContextFactory
import com.selrofen.sdk.SelrofenDevice
import com.selrofen.sdk.SelrofenKeyGenerator
import com.selrofen.sdk.SelrofenProduct
import com.selrofen.session.SessionManager
import com.selrofen.util.logNetworkError
import com.selrofen.util.toSelrofenAPICode
import com.selrofen.utils.Base32Utils
import com.selrofen.utils.Base64Utils
import com.selrofen.utils.HexUtils

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.security.SecureRandom
import java.util.Locale

import timber.log.Timber

/**
 * Holds one registration attempt at a time. Each successful initialize call replaces the three
 * nullable fields below, and every register and reset call reads them.
 */
class SelrofenRegistrationManager(
        private val context: Context,
        private val product: SelrofenProduct,
        private val device: SelrofenDevice,
        private val cipher: SelrofenCipher,
        private val keyGenerator: SelrofenKeyGenerator,
        private val cryptoContextFactory: SelrofenContextFactory,
        private val networkClient: NetworkClient,
        private val sessionManager: SessionManager): RegistrationManager {

    /**
     * Set only by an initialize overload. The register, reset and key export methods read it, and
     * the register and reset paths dereference it with !!.
     */
    private var cryptoContext: ContextGenResult? = null
    /**
     * Derived from cryptoContext by init. It carries the username hash and the root signing keys
     * sent in create and reset requests.
     */
    private var userData: UserData? = null
    /**
     * Derived from cryptoContext by init. It is sent as the device in every request and supplies
     * the fallback key and refresh key that are stored locally.
     */
    private var deviceData: DeviceData? = null

    /**
     * Starts a brand new identity: the factory creates a fresh context from the lowercased
     * username alone.
     */
    override fun initialize(username: String): Boolean {
        Timber.i("Generating crypto context using username")
        val normalizedUsername = username.lowercase(Locale.getDefault())
        // If the factory returns null, the elvis returns before the assignment, so any context
        // from an earlier call stays in place.
        cryptoContext = cryptoContextFactory.generateNewUserContext(normalizedUsername) ?: return false
        return init(username)
    }

    /**
     * Rebuilds an existing identity from a Base32 recovery key, the encoding generateRecoveryKey
     * produces, plus Base64 recovery data.
     */
    override fun initialize(username: String, recoveryKey: String, recoveryData: String): Boolean {
        Timber.i("Generating crypto context using recovery data")
        val normalizedUsername = username.lowercase(Locale.getDefault())
        cryptoContext = cryptoContextFactory.generateContextFromAccountRecoveryData(
                normalizedUsername, Base32Utils.fromBase32(recoveryKey), Base64Utils.fromBase64(recoveryData)) ?: return false
        return init(username)
    }

    /**
     * Unlike the overload above, both the recovery key and the data are Base64 here, and the
     * password is passed to the factory along with them.
     */
    override fun initialize(username: String, password: String, recoveryKey: String, recoveryData: String): Boolean {
        Timber.i("Generating crypto context using password protected recovery data")
        val normalizedUsername = username.lowercase(Locale.getDefault())
        cryptoContext = cryptoContextFactory.generateContextFromPassword(
                normalizedUsername, password, Base64Utils.fromBase64(recoveryKey), Base64Utils.fromBase64(recoveryData)) ?: return false
        return init(username)
    }

    /**
     * Restores from bytes of the kind generateRootKeys returns, so no recovery key or password is
     * needed.
     */
    override fun initialize(username: String, rootKeys: ByteArray): Boolean {
        Timber.i("Generating crypto context using root keys")
        val normalizedUsername = username.lowercase(Locale.getDefault())
        cryptoContext = cryptoContextFactory.generateContextFromCachedRootKeys(normalizedUsername, rootKeys) ?: return false
        return init(username)
    }

    /**
     * Serializes the current context's recovery key to Base32, the same encoding the
     * three-argument initialize decodes. With no context it returns an empty string instead of
     * throwing.
     */
    override fun generateRecoveryKey(): String {
        cryptoContext?.apply {
            val recoveryKeyBytes = recoveryKey.serialize()
            return Base32Utils.toBase32String(recoveryKeyBytes)
        }
        return ""
    }

    /**
     * Returns the serialized root keys, the input initialize(username, rootKeys) accepts. It
     * yields an empty array when no context exists.
     */
    override fun generateRootKeys(): ByteArray {
        cryptoContext?.apply {
            return rootKeys.serialize()
        }
        return byteArrayOf()
    }

    override fun checkUserStatus(username: String): Single<CheckAccountResponse> {
        return networkClient.selrofenRestAPI.checkAccount(CheckAccountRequest(username))
    }

    override fun createNewNetwork(username: String): Single<CreateProNetworkResponse> {
        return networkClient.selrofenRestAPI.createProNetwork(CreateProNetworkRequest(username))
    }

    override fun isEmailVerified(username: String, transactionID: String): Single<IsEmailVerifiedResponse> {
        return networkClient.selrofenRestAPI.isEmailVerified(IsEmailVerifiedRequest(transactionID, username))
    }

    /**
     * The refresh and ID tokens are optional and passed through as given.
     */
    override fun provisionSSOUser(companyID: String, accessToken: String, refreshToken: String?,
                                  idToken: String?): Single<ProvisionSSOUserResponse> {
        // The registration token is attached only when a device config exists; otherwise the
        // request carries null.
        val registrationToken = if (SelrofenCore.getDeviceConfig().exists()) SelrofenCore.getDeviceConfig().registrationToken else null
        return networkClient.selrofenRestAPI.provisionSSOUser(
                ProvisionSSOUserRequest(companyID, accessToken, refreshToken, idToken, registrationToken))
    }

    /**
     * Runs the blocking provisioning call on whatever thread subscribes and emits its event
     * unchanged, so the caller chooses the scheduler.
     */
    override fun provisionLegacy(provisionUserDetails: ProvisionUserDetails): Single<ProvisionUserService.Event> {
        return Single.create { emitter ->
            val event = ProvisionUserService.provisionUser(context!!, provisionUserDetails, networkClient)
            emitter.onSuccess(event)
        }
    }

    /**
     * Same pattern as provisionLegacy: the synchronous registration runs at subscription time and
     * its event becomes the Single's value.
     */
    override fun registerLegacy(registrationDetails: RegistrationDetails): Single<RegistrationService.Event> {
        return Single.create{ emitter ->
            emitter.onSuccess(RegistrationService.registerUser(context!!, registrationDetails, networkClient))
        }
    }

    /**
     * Handled server and network failures never reach onError; each outcome becomes a
     * RegistrationResult. Success means both the server call and the local session setup worked.
     * The username argument is only logged.
     */
    override fun registerNewUser(transactionID: String?, username: String): Single<RegistrationResult> {
        return Single.create { emitter ->
            Timber.i("Registering new user")
            Timber.d("username: $username, transactionID: $transactionID")
            // Requires a successful initialize, because userData and deviceData are dereferenced
            // with !! when the Single is subscribed.
            networkClient.selrofenRestAPI.createAccount(CreateAccountRequest(userData!!.toUser(), deviceData!!.toDevice(), transactionID))
                    .observeOn(Schedulers.io())
                    .subscribe({
                        Timber.d("Generating local information")
                        // The observeOn above moves this onto the io scheduler, where
                        // initializeLocalDevice does its synchronous preference commit and session
                        // creation.
                        val result = if (initializeLocalDevice(cryptoContext!!, userData!!, deviceData!!)) {
                            RegistrationResult(true)
                        } else {
                            RegistrationResult(false, context.getString(R.string.api_registration_unable_to_generate_account))
                        }
                        emitter.onSuccess(result)
                    }, {e ->
                        logNetworkError(e)
                        // A SelrofenAPIException carries a server apiCode. It is turned into a
                        // localized message and also kept in the result so the caller can branch
                        // on it, while any other error becomes a generic network failure.
                        if (e is SelrofenAPIException) {
                            val code = SelrofenAPICode(e.apiCode)
                            val result = RegistrationResult(false, code.toString(context), code)
                            emitter.onSuccess(result)
                        } else {
                            val result = RegistrationResult(false, context.getString(R.string.api_error_network))
                            emitter.onSuccess(result)
                        }
                    })
        }
    }

    /**
     * Completable form: errors from the guard, the request or local setup all reach onError
     * instead of a result object.
     */
    override fun registerNewUser(transactionID: String?): Completable {
        // RxJava 3 rejects null in Single.just, so a null transactionID throws as soon as this
        // method is called.
        return Single.just(transactionID)
                .doOnSuccess { if (userData == null || deviceData == null) {
                    throw RegistrationException(context.getString(R.string.api_registration_context_not_initialized)) } }
                .map {CreateAccountRequest(userData!!.toUser(), deviceData!!.toDevice(), it)}
                .flatMap { networkClient.selrofenRestAPI.createAccount(it) }
                .doOnSuccess {
                    // Runs only after the server call succeeded; a false result becomes a
                    // RegistrationException and the Completable errors.
                    if (!initializeLocalDevice(cryptoContext!!, userData!!, deviceData!!)) {
                        throw RegistrationException(context.getString(R.string.api_registration_unable_to_generate_account))
                    }
                }
                .ignoreElement()
    }

    /**
     * Unlike registerNewUser, a response with a non-zero apiCode arrives as success and is decoded
     * here, while every thrown error counts as a network failure.
     */
    override fun registerNewDevice(transactionID: String, username: String): Single<RegistrationResult> {
        return Single.create { emitter ->
            Timber.i("Registration new device")
            Timber.d("username: $username, transactionID: $transactionID")
            // Only the username hash identifies the existing account; the user's keys are not sent
            // when adding a device.
            networkClient.selrofenRestAPI.addNewDevice(AddDeviceRequest(userData!!.usernameHash, deviceData!!.toDevice(), transactionID))
                    .observeOn(Schedulers.io())
                    .subscribe({
                        Timber.i("Received API code response: ${it.apiCode}")
                        // A zero apiCode is success; any other value is mapped to a SelrofenAPICode
                        // and reported without touching local state.
                        if (it.apiCode == 0) {
                            Timber.d("Generating local information")
                            val result = if (initializeLocalDevice(cryptoContext!!, userData!!, deviceData!!)) {
                                RegistrationResult(true)
                            } else {
                                RegistrationResult(false, context.getString(R.string.api_registration_unable_to_generate_account))
                            }
                            emitter.onSuccess(result)
                        } else {
                            val code = it.toSelrofenAPICode()
                            val result = RegistrationResult(false, code.toString(context), code)
                            emitter.onSuccess(result)
                        }
                    }, {e ->
                        logNetworkError(e)
                        // Any thrown error, including one from the API layer, gets the generic
                        // network message and no code.
                        val result = RegistrationResult(false, context.getString(R.string.api_error_network))
                        emitter.onSuccess(result)
                    })
        }
    }

    /**
     * Completable form of registerNewDevice. The response's apiCode is not inspected, so only a
     * thrown error stops local setup.
     */
    override fun registerNewDevice(transactionID: String): Completable {
        return Single.just(transactionID)
                .doOnSuccess { if (userData == null || deviceData == null) {
                    throw RegistrationException(context.getString(R.string.api_registration_context_not_initialized)) } }
                .map {AddDeviceRequest(userData!!.usernameHash, deviceData!!.toDevice(), it)}
                .flatMap { networkClient.selrofenRestAPI.addNewDevice(it) }
                .doOnSuccess {
                    if (!initializeLocalDevice(cryptoContext!!, userData!!, deviceData!!)) {
                        throw RegistrationException(context.getString(R.string.api_registration_unable_to_generate_account))
                    }
                }
                .ignoreElement()
    }

    /**
     * Sends the full user and device data, as account creation does, and decodes a non-zero
     * apiCode into a failed result the same way registerNewDevice does.
     */
    override fun resetAccount(transactionID: String, username: String): Single<RegistrationResult> {
        return Single.create { emitter ->
            Timber.i("Resetting user")
            Timber.d("username: $username, transactionID: $transactionID")
            networkClient.selrofenRestAPI.resetAccount(ResetAccountRequest(userData!!.toUser(), deviceData!!.toDevice(), transactionID))
                    .observeOn(Schedulers.io())
                    .subscribe({
                        Timber.i("Received API code response: ${it.apiCode}")
                        if (it.apiCode == 0) {
                            Timber.d("Generating local information")
                            val result = if (initializeLocalDevice(cryptoContext!!, userData!!, deviceData!!)) {
                                RegistrationResult(true)
                            } else {
                                RegistrationResult(false, context.getString(R.string.api_registration_unable_to_generate_account))
                            }
                            emitter.onSuccess(result)
                        } else {
                            val code = it.toSelrofenAPICode()
                            val result = RegistrationResult(false, code.toString(context), code)
                            emitter.onSuccess(result)
                        }
                    }, {e ->
                        logNetworkError(e)
                        val result = RegistrationResult(false, context.getString(R.string.api_error_network))
                        emitter.onSuccess(result)
                    })
        }
    }

    /**
     * Completable form of resetAccount, with the same initialization guard and local setup steps
     * as the other Completable methods.
     */
    override fun resetAccount(transactionID: String): Completable {
        return Single.just(transactionID)
                .doOnSuccess { if (userData == null || deviceData == null) {
                    throw RegistrationException(context.getString(R.string.api_registration_context_not_initialized)) } }
                .map {ResetAccountRequest(userData!!.toUser(), deviceData!!.toDevice(), it)}
                .flatMap { networkClient.selrofenRestAPI.resetAccount(it) }
                .doOnSuccess {
                    if (!initializeLocalDevice(cryptoContext!!, userData!!, deviceData!!)) {
                        throw RegistrationException(context.getString(R.string.api_registration_unable_to_generate_account))
                    }
                }
                .ignoreElement()
    }

    /**
     * Lowercases the username again so UserData holds the same form the context was built from. It
     * returns false at the first generation step that fails, and userData is assigned before
     * deviceData is attempted.
     */
    private fun init(username: String): Boolean {
        userData = generateUserData(cryptoContext!!, username.lowercase(Locale.getDefault())) ?: return false
        deviceData = generateDeviceData(cryptoContext!!) ?: return false
        return true
    }

    /**
     * The parameter named context shadows the Android context field, so inside this method it is
     * the crypto result.
     */
    private fun generateUserData(context: ContextGenResult, username: String): UserData? {
        Timber.i("Generating new user")
        val usernameHash = cipher.generateUsernameHash(username)
        if (usernameHash == null) {
            Timber.e("Unable to generate username hash")
            return null
        }
        val productID = product.type.id
        // The account-level signing keys come from the root of the identity chain, while
        // generateDeviceData takes the device keys from the chain's node.
        val pubKey = context.ctx.idChain.root.sigKey.pubData
        val priKey = context.ctx.idChain.root.sigKey.priData
        val recoveryKey = context.recoveryKey.serialize()
        val recoveryData = context.makeRecovery()
        val rootKeys = context.rootKeys.serialize()
        return UserData(productID, username, usernameHash, pubKey, priKey, recoveryKey, recoveryData, rootKeys)
    }

    /**
     * Returns null at the first failing step, in this order: remote encryption of the description,
     * its hash, the random refresh key, then the ephemeral key pair. Later steps are not
     * attempted.
     */
    private fun generateDeviceData(context: ContextGenResult): DeviceData? {
        Timber.i("Generating new device")
        // The description is encrypted with cipherRemote for the server, and a separate hash of
        // the plain text is sent with it.
        val encryptedDescription = context.ctx.cipherRemote(device.description.toByteArray())?.serialize()
        if (encryptedDescription == null) {
            Timber.e("Unable to encrypt device description")
            return null
        }
        val descriptionHash = cipher.generateExternalHash(device.description)
        if (descriptionHash == null) {
            Timber.e("Unable to generate device description hash. Description: ${device.description}")
            return null
        }
        val refreshKey = keyGenerator.generateRandomCipherKey()
        if (refreshKey == null) {
            Timber.e("Unable to generate random device refresh key")
            return null
        }
        // The initial ephemeral key pair is generated with identifier 100000, and that identifier
        // is carried into the fallback key and later the stored SelrofenKeyPair.
        val initialKeypair = keyGenerator.generateEphemeralKeyPair(context.ctx, SelrofenKeyPairFactory.DEFAULT_KEY_ID)
        if (initialKeypair == null) {
            Timber.e("Unable to generate initial keypair with ID: 100000")
            return  null
        }
        // Copies the key pair's identifier, both EC halves and the serialized signature into
        // ECKeyData. That lets the pair travel in the request, and generateInitialKeyPair later
        // re-encrypts it for local storage.
        val initialFallbackKey = ECKeyData(initialKeypair.identifier.toLong(), initialKeypair.ecKey.pubData,
                initialKeypair.ecKey.priData, initialKeypair.signature.serialize())
        // The device's server and messaging identifiers come from the context's device info, and
        // the leaf identity comes from the chain's node.
        val commId = context.ctx.devInfo.srvCommId
        val appId = context.ctx.devInfo.msgProtoId
        val leafId = context.ctx.idChain.node.identifier
        val leafPublic = context.ctx.idChain.node.sigKey.pubData
        val leafPrivate = context.ctx.idChain.node.sigKey.priData
        val leafSignature = context.ctx.idChain.node.signature.serialize()
        return DeviceData(commId, appId, leafId, leafPublic, leafPrivate, leafSignature,
                          refreshKey.serialize(), initialFallbackKey, encryptedDescription, descriptionHash)
    }

    /**
     * Call only after the server accepted the request. It saves the server URL, builds the account
     * and key pair, and only then writes preferences and creates the session. It returns false at
     * the first failure.
     */
    private fun initializeLocalDevice(contextResult: ContextGenResult, user: UserData, device: DeviceData): Boolean {
        // A failed save aborts before any keys are built or anything is written locally.
        if (!SelrofenCore.saveServerUrl()) {
            Timber.e("Unable to save server url")
            return false
        }

        Timber.i("Generating encrypted storage keys")
        // encStoreKeys holds all storage keys serialized together. The local storage key alone is
        // hex encoded to form the first argument of createSession.
        val encStoreKeys = contextResult.ctx.storageKeys.serialize()
        val serverUrl = contextResult.ctx.storageKeys.local.serialize()
        val serializedKey = HexUtils.toHexString(serverUrl)
        val rootKeys = contextResult.rootKeys

        // If either helper returns null, setup ends before the username is written to preferences.
        val account = generateLegacyAccount(contextResult, user, device, rootKeys) ?: return false
        val initialKeyPair = generateInitialKeyPair(contextResult, device.initialFallbackKey) ?: return false

        Timber.i("Saving account username")
        // commit writes synchronously, which is why the register and reset paths reach this on the
        // io scheduler.
        SharedPreferencesHelper.getDefaultSharedPreferences(context).edit().putString("accountUsername", user.username).commit()

        Timber.i("Creating SelrofenSession")
        // The session receives the hex key, the storage keys, the locally encrypted account and
        // the encrypted fallback key pair; its result is this method's result.
        return sessionManager.createSession(serializedKey, encStoreKeys, account, initialKeyPair)
    }

    /**
     * Encrypts the username, app id and both private signing keys with cipherLocal, while the
     * refresh key and root keys go in only serialized. Any null serialization makes it return
     * null.
     */
    private fun generateLegacyAccount(contextResult: ContextGenResult, user: UserData,
                                      device: DeviceData, rootKeys: RootKeys): SelrofenAccount? {
        Timber.d("Generating usernameSecure")
        val usernameSecure = contextResult.ctx.cipherLocal(user.username.toByteArray()).serialize() ?: return null
        Timber.d("Generating appIDSecure")
        val appIDSecure = contextResult.ctx.cipherLocal(HexUtils.toHex(device.appID)).serialize() ?: return null
        Timber.d("Generating ePrivateKey")
        // ePrivateKey is the device node's private signing key and userSigningKey is the root's,
        // matching the leaf and root keys sent in DeviceData and UserData.
        val ePrivateKey = contextResult.ctx.cipherLocal(contextResult.ctx.idChain.node.sigKey.priData).serialize() ?: return null
        Timber.d("Generating userSigningKey")
        val userSigningKey = contextResult.ctx.cipherLocal(contextResult.ctx.idChain.root.sigKey.priData).serialize() ?: return null
        // nextInt(900000) yields 0 to 899999, so the id falls in 100000..999999. For example, a
        // draw of 42 gives 100042.
        val id = 100000 + SecureRandom().nextInt(900000).toLong()
        Timber.d("Generating SelrofenAccount")
        return SelrofenAccount(usernameSecure, appIDSecure, device.refreshKey, ePrivateKey, id, userSigningKey, null, rootKeys.serialize())
    }

    /**
     * Re-encrypts both halves of the fallback key with cipherLocal. The stored pair keeps the id
     * the server received in DeviceData.
     */
    private fun generateInitialKeyPair(contextResult: ContextGenResult, ecKeyData: ECKeyData): SelrofenKeyPair? {
        Timber.d("Encrypting initial fallback public key")
        val encPublicKey = contextResult.ctx.cipherLocal(ecKeyData.publicKey)?.serialize() ?: return null
        Timber.d("Encrypting initial fallback private key")
        val encPrivateKey = contextResult.ctx.cipherLocal(ecKeyData.privateKey)?.serialize() ?: return null
        // The constructor takes the encrypted private key before the public one.
        return SelrofenKeyPair(true, ecKeyData.id, encPrivateKey, encPublicKey)
    }
}
