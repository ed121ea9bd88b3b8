/*
 * Deciphers a getUserInfo response and splits its JSON array into one entry per user. Each entry
 * is validated in its own coroutine on the IO dispatcher, and the results are collected in order.
 * parseServerResponse handles the fan-out and the blocking wait. parseSingleUserValidationResult
 * finds or creates the local user, updates its user-level fields and compares the server signing
 * key with the known one. For each device it builds an identity chain from the user signing key
 * and the device's publicKey2 and usig, then verifies and stores the app. Every coroutine reads
 * the constructor's searchTerm and validatorUsers map and the core's active session at the same
 * time.
 */
package com.lanbetro.selrofen

import com.lanbetro.SelrofenCore
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.crypto.CipherResult
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.ECDSAResult
import com.selrofen.crypto.ECKey
import com.selrofen.crypto.EphemeralKeypair
import com.selrofen.crypto.Identity
import com.selrofen.crypto.IdentityChain
import com.selrofen.crypto.IdentityType
import com.selrofen.crypto.Node
import com.selrofen.networking.SelrofenNetworkCipher
import com.selrofen.sdk.identityFromValues
import com.selrofen.util.DataRetentionJWTUtil
import com.selrofen.utils.Base64Utils
import com.selrofen.utils.HexUtils
import java.math.BigInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Parses getUserInfo server responses, validating each returned user and the
 * key relationships of their devices. Users are parsed concurrently on the IO dispatcher.
 */
class SelrofenUserValidatorMultiThread(private val searchTerm: String?,
                                    private val validatorUsers: HashMap<String, SelrofenUserValidator.ValidatorUser>) : CoroutineScope {

    /**
     * The scope uses a SupervisorJob, so a failure in one child does not cancel its siblings
     * or later async calls on this instance.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * The getter builds a new context on each read, but the job is the same every time. So every
     * async started here runs on the IO pool as a child of one supervisor job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * Deciphers the server response and validates every user entry in it.
     *
     * @param result      The enciphered server response.
     * @return the validation results, or null if the server returned an error or nothing
     */
    fun parseServerResponse(result: ByteArray?): Array<SelrofenUserValidatorResult>? {
        Timber.d("Processing server response")
        // A body of two bytes or fewer is read as a numeric error code, not an enciphered payload.
        // For example, "12" is logged as error 12. A short body that is not a number is logged
        // as error null.
        if (result == null || result.size <= 2) {
            when {
                result != null -> Timber.i("Server returned an error: %d", result.toString(Charsets.UTF_8).toIntOrNull())
                else -> Timber.i("Server returned a null result")
            }
            return null
        }

        // This list is only filled inside the runBlocking block below, after every parse coroutine
        // has been started.
        val validatorResults : ArrayList<SelrofenUserValidatorResult> = ArrayList()

        // The deciphered bytes are read as UTF-8 JSON. A body that is not a JSON array makes the
        // JSONArray constructor throw JSONException, which is not caught in this method and
        // reaches the caller.
        val cipher = SelrofenNetworkCipher(SelrofenCore.coreContext.cipher, SelrofenCore.coreContext.sessionManager)
        val value: String = String(cipher.decipherSession(result), Charsets.UTF_8)
        val jsonArray: JSONArray = JSONArray(value)
        val parseResults = mutableListOf<Deferred<SelrofenUserValidatorResult?>>()
        (0..jsonArray.length()-1).map { index ->
            val jsonObject: JSONObject = jsonArray.getJSONObject(index)
            // getJSONObject runs outside the coroutine, so an element that is not an object throws
            // here and aborts the whole response.
            val parseJob = async {
                parseSingleUserValidationResult(jsonObject)
            }
            parseResults.add(parseJob)
        }

        // Wait for the jobs to complete and add results to the list
        runBlocking {
            // The results are awaited in request order, so the returned array keeps the server's
            // ordering. Entries that produced null are dropped, so its length can be smaller than
            // the JSON array's. An entry whose parse coroutine throws an exception other than
            // JSONException is reported and dropped.
            parseResults.forEach {
                val parsedResult = try {
                    // await rethrows whatever the child threw. Under the supervisor job, that
                    // failure does not cancel the other entries.
                    it.await()
                } catch (e: Exception) {
                    Timber.e(e)
                    SelrofenBugReporter.report(e)
                    null
                }
                if (parsedResult != null) {
                    validatorResults.add(parsedResult)
                }
            }
        }
        return validatorResults.toTypedArray()
    }

    /**
     * Returns null for an unrequested user, a missing active session, an empty username or a
     * failed compliance bot check. Otherwise it returns a result whose nodes are filled only from
     * verified messaging devices. On JSONException it returns whatever result was assigned so far:
     * null before the result is built, or the partly filled result after.
     */
    internal fun parseSingleUserValidationResult(jsonObject: JSONObject): SelrofenUserValidatorResult? {
        Timber.d("Starting processing single user validation result")

        var result: SelrofenUserValidatorResult? = null
        try {
            val username: String = jsonObject.getString("uname")
            // A missing flag counts as 0, so only the value 1 marks a retention bot. A non-numeric
            // value makes getInt throw JSONException, which returns null.
            val isRetentionBot = (if (jsonObject.has("is_retention_bot")) jsonObject.getInt("is_retention_bot") else 0) == 1

            // Without a search term only requested users (or retention bots) are expected back
            if (searchTerm.isNullOrEmpty() && !validatorUsers.containsKey(username) && !isRetentionBot) {
                Timber.e("Ignoring erroneous validation user result for $username")
                SelrofenBugReporter.report(IllegalStateException("GetUserInfo response returned an unrequested user $username"))
                return null
            }

            // -1 means the flag is absent. The stored bot flag is only changed further down when
            // the server sent a value.
            val isBot = if (jsonObject.has("is_bot")) jsonObject.getInt("is_bot") else -1
            // ret_code is required. Without it JSONException is thrown and the method returns
            // null, because no result exists yet.
            val errorCode = jsonObject.getInt("ret_code")
            val source: String? = if (jsonObject.has("source")) jsonObject.getString("source") else null
            val domain: String? = if (jsonObject.has("domain")) jsonObject.getString("domain") else null
            val accountType: Int? = if (jsonObject.has("accountType")) jsonObject.getInt("accountType") else null
            val capabilities: JSONObject? = if (jsonObject.has("capabilities")) jsonObject.getJSONObject("capabilities") else null
            val attestation: String? = if (jsonObject.has("attestation")) jsonObject.getString("attestation") else null
            val serverSkey: String? = if (jsonObject.has("skey")) jsonObject.getString("skey") else null

            var user: SelrofenUser? = null
            if (username.isNotEmpty()) {
                user = SelrofenUser.getUserWithServerIDHash(username)
                // When there is a search term and no local user, this returns early without
                // reading the session or any devices. A non-zero code gives a result with no user,
                // and code 0 creates the user from the search term.
                if (user == null && searchTerm != null) {
                    return if (errorCode != 0) {
                        SelrofenUserValidatorResult(null,
                                        SelrofenAPICode(errorCode),
                                        emptyArray<Node>(),
                                        false, null, false)
                    } else {
                        Timber.d("Creating new user from search term: $searchTerm")

                        user = SelrofenUser.createUserFromInfo(username, searchTerm)

                        SelrofenUserValidatorResult(user,
                                        SelrofenAPICode(0),
                                        emptyArray<Node>(),
                                        false, null, false)
                    }
                } else if (user == null) {
                    Timber.d("Creating new user from uname: $username")

                    user = SelrofenUser.createUserFromServerIDHash(username)
                }
            }

            // If there is no active session, the method returns null without reporting anything. A
            // user created above is still returned to no one.
            val session = SelrofenCore.coreContext.sessionManager.activeSession ?: return null

            val commSessionUser = session.user
            val sessionCipher = session.cryptoContext

            // A user is only null here when uname was an empty string.
            if (user == null) {
                SelrofenBugReporter.report(Exception("SelrofenUserValidator::parseUserValidationResults: User is null"))
                return null
            }

            Timber.d("Processing user response for $username")

            val karyon = user.userAliasHash
            val selrofenName = user.userAliasSecure
            val displayName = user.userNameSecure

            // A member key supplied by the caller for this user takes priority over the signing
            // key stored on the user.
            val memberKey = validatorUsers[user.serverIdHash]?.memberKey
            // A server skey is Base64-decoded and then ciphered with the session's local cipher
            // before it is stored. Otherwise the user's existing secure value is kept.
            var transitiveKeyToUse = if (serverSkey != null) { sessionCipher.cipherLocal(Base64Utils.fromBase64(serverSkey.toByteArray(Charsets.UTF_8))).serialize()
            } else { user.userSKeySecure}

            if (isRetentionBot) {
                // A missing network_id is stored as an empty string.
                val networkId = if (jsonObject.has("network_id")) jsonObject.getString("network_id") else ""
                user.setIsRetentionBot(isRetentionBot)
                user.setNetworkID(networkId)
            }

            user.updateUserLevelInfo(karyon, selrofenName, displayName, transitiveKeyToUse)

            // Validator apps are cleared before the devices are processed. If devices are skipped
            // because of an error code or a changed key, the user ends up with no validator apps.
            user.clearValidatorApps()
            if (isBot > -1) {
                user.setIsBot(isBot == 1)
            }
            // Whatever the stored state, a user marked as a bot is never left blocked.
            if (user.isBot && user.isBlocked) {
                user.isBlocked = false
            }

            //if in compliance mode and server returns no or a different network ID for this compliant bot then reject the user entirely
            if (SelrofenCore.isInComplianceMode() && SelrofenCore.isPro() && !SelrofenCore.isEnterprise() && session.settings.isComplianceBotEnabled && user.serverIdHash == session.settings.complianceBotServerIDHash) {
                // A missing network_id becomes empty and fails the check. The user is then deleted
                // and no result is produced.
                val networkId = if (jsonObject.has("network_id")) jsonObject.getString("network_id") else ""
                if (networkId.isEmpty() || networkId != session.settings.networkID) {
                    Timber.e("Compliance bot network validation failed after GetUserInfo")
                    user.delete()
                    return null
                }
            }
            // Only roomVersion is read from capabilities. Other keys are ignored.
            capabilities?.let {
                if (it.has(KEY_CAPABILITIES_ROOM_VERSION)) {
                    user.setCRSVersion(it.getLong(KEY_CAPABILITIES_ROOM_VERSION))
                }
            }
            // Source and domain are overwritten even when absent, which clears earlier values.
            // accountType is only changed when present.
            user.setSource(source)
            user.domain = domain
            if (accountType != null) {
                user.setAccountType(accountType)
            }
            // This is the key the server skey is compared against: the caller's member key first,
            // then the stored signing key.
            val existingUserSigningKey = memberKey ?: user.userSigningKey
            // The comparison is between Base64 strings. For example, if the known key is empty its
            // Base64 form is "", so any non-empty skey counts as changed.
            val userSigningKeyChanged = if (serverSkey != null && serverSkey.isNotEmpty()) {
                Timber.d("Processing skey for ${user.serverIdHash}")

                if (serverSkey != Base64Utils.toBase64String(existingUserSigningKey!!)) {
                    Timber.e("User signing key changed for ${user.serverIdHash}")
                    true
                } else false
            } else false

            var decodedAttPayload: String? = null
            if (attestation != null) {
                // The attestation is decoded with the known signing key. Even when decoding fails,
                // the result still records that an attestation was present.
                decodedAttPayload = DataRetentionJWTUtil.getDecodedPayload(attestation, existingUserSigningKey!!, session)
                if (decodedAttPayload == null) { // invalid att.payload information.
                    Timber.i("Response has no valid att.payload information")
                }
            }

            val apiCode = SelrofenAPICode(errorCode)
            // The result is built before the devices are processed so that verified messaging
            // nodes can be appended to it.
            result = SelrofenUserValidatorResult(user,
                            apiCode,
                            emptyArray<Node>(),
                    attestation != null,
                decodedAttPayload,
                isRetentionBot)

            var nodesCreated = false
            // Skip processing if error code is an error or user signing key changed and there's an existing sign key value
            if (!apiCode.isError() && !(userSigningKeyChanged && existingUserSigningKey!!.isNotEmpty())) {

                val newApps: ArrayList<SelrofenApp> = ArrayList()

                val devices = if (jsonObject.has("devices")) jsonObject.getJSONArray("devices") else null
                if (devices != null && devices.length() > 0) {
                    Timber.d("Processing devices for ${user.serverIdHash}")
                    for (index in 0..devices.length() - 1) {
                        val device = devices.getJSONObject(index)

                        // appid and devid2 are required. If either is missing, JSONException
                        // aborts the rest of this user and returns the partial result, which keeps
                        // any apps already saved.
                        val applicationId: String = device.getString("appid")
                        Timber.d("Processing app $applicationId for $username")
                        val deviceId2: String = device.getString("devid2")

                        val serverPubkey: String? = if (device.has("pubkey")) {
                            Timber.d("Using server pubkey for $applicationId")
                            device.getString("pubkey")
                        } else {
                            null
                        }
                        val serverPubkey2: String? = if (device.has("pubkey2")) {
                            Timber.d("Using server pubkey2 for $applicationId")
                            device.getString("pubkey2")
                        } else {
                            null
                        }
                        val serverUsig: String? = if (device.has("usig")) {
                            Timber.d("Using server usig for $applicationId")
                            device.getString("usig")
                        } else {
                            null
                        }
                        val serverEccId: String? = if (device.has("eccid")) {
                            Timber.d("Using server eccid for $applicationId")
                            device.getString("eccid")
                        } else {
                            null
                        }
                        val serverEccPublicKey: String? = if (device.has("ecc")) {
                            Timber.d("Using server ecc for $applicationId")
                            device.getString("ecc")
                        } else {
                            null
                        }
                        val serverEccSig: String? = if (device.has("eccsig")) {
                            Timber.d("Using server eccsig for $applicationId")
                            device.getString("eccsig")
                        } else {
                            null
                        }
                        // If several stored apps share this server app ID, the last one is used.
                        var app: SelrofenApp? = user.getApps().lastOrNull { it.serverAppID == applicationId }
                        if (app == null) {
                            Timber.d("Creating new app for $applicationId")
                            // A new app starts as KEY_VERIFICATION_FAILED. Its server keys are
                            // Base64-decoded and devid2 is hex-decoded, then each is ciphered
                            // locally. It is not saved unless it validates below.
                            app = SelrofenApp(SelrofenUser.activeSessionGetSecureAlias(applicationId, SelrofenStatus(1)),
                                sessionCipher.cipherLocal(applicationId.toByteArray(Charsets.UTF_8)).serialize(),
                                if (serverPubkey != null) sessionCipher.cipherLocal(Base64Utils.fromBase64(serverPubkey.toByteArray(Charsets.UTF_8))).serialize() else null,
                                if (serverPubkey2 != null) sessionCipher.cipherLocal(Base64Utils.fromBase64(serverPubkey2.toByteArray(Charsets.UTF_8))).serialize() else null,
                                sessionCipher.cipherLocal(HexUtils.fromHex(deviceId2.toByteArray(Charsets.UTF_8))).serialize(),
                                null,
                                null,
                                null,
                                if (serverUsig != null) sessionCipher.cipherLocal(Base64Utils.fromBase64(serverUsig.toByteArray(Charsets.UTF_8))).serialize() else null,
                                SelrofenKeyVerificationStatus.KEY_VERIFICATION_FAILED.value,
                                0, user)
                        }

                        // make sure that we have the most up to date signing key
                        val userSigningKey: ByteArray = if (serverSkey == null || serverSkey.isEmpty() || (memberKey ?: user.userSigningKey)!!.isNotEmpty()) {
                            Timber.i("Using transitive key for $username")
                            if (memberKey == null) {
                                Timber.d("Using local db skey value for $applicationId")
                                user.userSigningKey
                            } else {
                                memberKey
                            }
                        } else {
                            Timber.d("Using server skey value for $applicationId")
                            Base64Utils.fromBase64(serverSkey)
                        }

                        // An unreadable key gives null, and the chain below is then built without
                        // a root identity.
                        val signingKey = try {
                            CryptoEngine.importEcKey(userSigningKey, false)
                        } catch (se : Exception) {
                            Timber.e("User's signing key buffer is invalid")
                            null
                        }

                        // Get the attribute from the server or pull from the app itself
                        val publicKey2Buffer : ByteArray = if (serverPubkey2 != null && serverPubkey2.isNotEmpty()) {
                            Timber.d("Using server publicKey2 value for $applicationId")
                            Base64Utils.fromBase64(serverPubkey2.toByteArray(Charsets.UTF_8))
                        } else {
                            Timber.d("Using local db publicKey2 value for $applicationId")
                            val cipherResult : CipherResult? = CipherResult.fromBuffer(app!!.publicKey2Secure)
                            if (cipherResult == null) {
                                Timber.e("Unable to decrypt db publicKey2 value for $applicationId")
                            }
                            sessionCipher.decipherLocal(cipherResult)
                        }
                        val publicKey2 : ECKey? = CryptoEngine.importEcKey(publicKey2Buffer, false)

                        // The usig is taken the same way: the server value first, then the app's
                        // stored signature.
                        val usigBuffer : ByteArray? = if (serverUsig != null && serverUsig.isNotEmpty()) {
                            Timber.d("Using server usig value for $applicationId")
                            Base64Utils.fromBase64(serverUsig.toByteArray(Charsets.UTF_8))
                        } else {
                            Timber.d("Using local db usig value for $applicationId")
                            val cipherResult : CipherResult? = CipherResult.fromBuffer(app!!.userSigningKeySig)
                            if (cipherResult == null) {
                                Timber.e("Unable to decrypt db usig value for $applicationId")
                            }

                            sessionCipher.decipherLocal(cipherResult)
                        }

                        // An empty usig buffer leaves usig null, so the node identity is built
                        // without a signature.
                        var usig : ECDSAResult? = null
                        if (usigBuffer != null) {
                            if (usigBuffer.isNotEmpty()) {
                                Timber.d("Creating app signature from usig for $applicationId")
                                usig = ECDSAResult.createFromBuffer(usigBuffer)
                            }
                        }

                        var rootIdentity: Identity? = null
                        signingKey?.let {
                            rootIdentity = identityFromValues(IdentityType.IDENTITY_TYPE_ROOT, username, signingKey)
                        }

                        // The chain goes from a root identity, made from the username and the
                        // signing key, to a node identity made from the hex-decoded appid,
                        // publicKey2 and usig.
                        val chain = IdentityChain.fromIdentities(rootIdentity,
                                Identity.fromValues(IdentityType.IDENTITY_TYPE_NODE,
                                        HexUtils.fromHex(applicationId.toByteArray(Charsets.UTF_8)),
                                        publicKey2, usig)
                        )

                        // A device with no ecc key is checked on chain validity alone. A device
                        // that has ecc, eccid and eccsig becomes a messaging node. A device with
                        // ecc but no eccid or eccsig is neither verified nor added, so it drops
                        // out of the validator apps.
                        if (serverEccPublicKey == null) {
                            if (chain.isValid()) {
                                // Stored values are only filled in when they are missing. Server
                                // values never replace an existing stored publicKey2 or usig.
                                if (app!!.publicKey2Secure == null || app.publicKey2Secure!!.isEmpty()) {
                                    app!!.publicKey2Secure = sessionCipher.cipherLocal(publicKey2Buffer).serialize()
                                }
                                if (app!!.userSigningKeySig == null || app!!.userSigningKeySig!!.isEmpty()) {
                                    if (usigBuffer != null) {
                                        app!!.userSigningKeySig = sessionCipher.cipherLocal(usigBuffer).serialize()
                                    }
                                }

                                app!!.setToVerified()
                                app!!.save()

                                user.addApp(app)

                                newApps.add(app)

                                // A first signing key is only stored after at least one device has
                                // validated against it.
                                if (existingUserSigningKey!!.isEmpty() && serverSkey != null) {
                                    Timber.d("Assigning new user signing key to $username")
                                    user.userSigningKey = Base64Utils.fromBase64(serverSkey.toByteArray(Charsets.UTF_8))
                                }
                            } else if (user.serverIdHash == commSessionUser.serverIdHash) {
                                Timber.d("Unable to validate identity chain for $username / $applicationId")
                            }
                        } else if (serverEccId != null && serverEccSig != null) {
                            Timber.d("Processing app for messaging")

                            val nodePublicKey = CryptoEngine.importEcKey(Base64Utils.fromBase64(serverEccPublicKey), false)
                            val nodeEcdsa = ECDSAResult.createFromBuffer(Base64Utils.fromBase64(serverEccSig))
                            // eccid is parsed as a Long. A non-numeric value throws
                            // NumberFormatException, which is not a JSONException, so it escapes
                            // this method, and parseServerResponse reports the entry and drops it.
                            val nodeEphemeral = EphemeralKeypair.fromValues(BigInteger.valueOf(java.lang.Long.valueOf(serverEccId)), nodePublicKey, nodeEcdsa)
                            val node : Node? = Node.fromValues(HexUtils.fromHex(deviceId2.toByteArray(Charsets.UTF_8)), chain, nodeEphemeral)

                            // Verify the node info is correct
                            if (node == null || !node.verify()) {
                                Timber.d("Unable to create the selrofen node or node is not verified for $username / $applicationId. Verified: ${node?.verify()}")
                            } else {
                                if (app!!.publicKey2Secure == null || app!!.publicKey2Secure!!.isEmpty()) {
                                    app!!.publicKey2Secure = sessionCipher.cipherLocal(publicKey2Buffer).serialize()
                                }
                                if (app!!.userSigningKeySig == null || app!!.userSigningKeySig!!.isEmpty()) {
                                    if (usigBuffer != null) {
                                        app!!.userSigningKeySig = sessionCipher.cipherLocal(usigBuffer).serialize()
                                    }
                                }

                                app!!.setToVerified()
                                app!!.save()

                                user.addApp(app)

                                newApps.add(app)

                                result.appendNode(node)

                                if (existingUserSigningKey!!.isEmpty() && serverSkey != null) {
                                    user.userSigningKey = Base64Utils.fromBase64(serverSkey.toByteArray(Charsets.UTF_8))
                                }
                            }
                            // This is set whenever the messaging branch runs, even if the node
                            // failed verification.
                            nodesCreated = true
                        }
                    }
                }

                // Only apps that validated in this pass become the user's validator apps.
                user.setValidatorApps(newApps)
            }
            // The error code is refreshed only when messaging devices were seen and the server
            // code was not an error. The same result is returned on both paths.
            if (nodesCreated) {
                if (!apiCode.isError()) {
                    Timber.d("Refreshing result error code for messaging for $username")
                    result.refreshErrorCode()
                }
                return result
            }
            return result
        } catch (e: JSONException) {
            Timber.d("Unable to parse user validation results for getUserInfo.php")
            Timber.e(e)
            SelrofenBugReporter.report(e)
            return result
        }
    }

    companion object {
        /**
         * This is the key inside the capabilities object that holds the room version number.
         */
        private const val KEY_CAPABILITIES_ROOM_VERSION = "roomVersion"
    }
}
