package com.lanbetro.selrofen

import com.lanbetro.SelrofenCore
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.crypto.CipherResult
import com.selrofen.crypto.EphemeralKeypair
import com.selrofen.networking.NetworkClient
import com.selrofen.repository.SelrofenKeyPairRepository
import com.selrofen.session.Session
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.logNetworkError
import com.selrofen.utils.Base64Utils

import java.math.BigInteger

import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

class SelrofenKeyPairFactoryImpl(private val session: Session, private val clock: SelrofenAppClock, private val networkClient: NetworkClient, private val keyRepository: SelrofenKeyPairRepository) : SelrofenKeyPairFactory {

    //region Properties

    private var hasUsedFallback = false
    private var keyOperationInProgress = false

    private val keyExpirationTimeNormal: Long
        get() {
            // Read on each access, so an override set at runtime takes effect on the next call.
            return SelrofenKeyPairFactory.keyExpirationTimeNormal ?: SelrofenKeyPairFactory.KEY_EXPIRATION_TIME_NORMAL
        }

    private val keyExpirationTimeSkipped: Long
        get() {
            return SelrofenKeyPairFactory.keyExpirationTimeSkipped ?: SelrofenKeyPairFactory.KEY_EXPIRATION_TIME_SKIPPED
        }
    //endregion

    /**
     * Ensures that the current fallback key exists. If it is missing, [hasUsedFallback] will be set to true
     * so that [rotateKeyPairs] replaces it with a new one.
     */
    @Synchronized
    override fun checkFallbackExistence()
    {
        // Check for current fallback key existence
        val currentFallbackKey = keyRepository.getFallbackKey()
        // A missing fallback is not recreated here. The flag makes the next rotateKeyPairs call
        // generate one, even with count 0 and a full key pool.
        if (currentFallbackKey == null)
        {
            Timber.e("Unable to find current fallback key, marking hasUsedFallback=true")
            // Report the missing fallback key
            SelrofenBugReporter.report(Exception("Fallback key is missing"), Severity.ERROR)
            hasUsedFallback = true
        }
    }

    /**
     * Fetches all active fallbacks.
     */
    override fun getActiveFallbackKeys(): List<SelrofenKeyPair>
    {
        // An expiration of 0 marks a key not yet scheduled to expire. Fallbacks replaced by
        // rotation get a nonzero expiration and drop out of this list.
        return keyRepository.getAllFallbackKeys().filter { it.expiration == 0L }
    }

    /**
     * Retrieves a key pair based on its identifier. Returns null if not found.
     */
    override fun retrieveKeyPair(identifier: Long): SelrofenKeyPair?
    {
        return keyRepository.getKeyPairWithIdentifier(identifier)
    }

    /**
     * Consumes a key pair that was used to decrypt a command.
     * - An unused fallback key (or any key that saw a decryption error) flags the fallback for rotation.
     * - A non-fallback key gets its expiration set to the normal key expiration time from now.
     * It will also update the account's value of the highest processed ECID.
     */
    override fun consumeKeyPair(keyPair: SelrofenKeyPair, sawDecryptionError: Boolean)
    {
        // A decryption error marks the fallback as used
        if (sawDecryptionError)
        {
            Timber.i("Marking fallback as used because there was a decryption error on KeyPair ${keyPair.identifier}")
            // This only flags the fallback for replacement. The key's own handling below still
            // depends on whether it is a fallback.
            hasUsedFallback = true
        }

        // Determine whether or not it was an unused fallback, we need to set a flag to replace it
        if (keyPair.fallback && keyPair.expiration == 0L)
        {
            Timber.i("Consuming unused fallback KeyPair with identifier ${keyPair.identifier}")
            hasUsedFallback = true
        }

        // It's not a fallback, so update its expiration
        else if (!keyPair.fallback)
        {
            Timber.i("Consuming ${if (keyPair.isExpired) "used" else "unused"} non-fallback KeyPair with identifier ${keyPair.identifier}")

            val successMessage = "Successfully updated non-fallback key"
            // Example: now is 1,000 and the normal time is 86,400, so the target is 87,400. A key
            // that is not expired gets 87,400. An expired key is only moved earlier, never later,
            // so a shorter expiry set by expireOldKeys survives.
            if (SelrofenCore.useUpdatedKeyPairLogic)
            {
                // Don't push out the expiration of an already expiring key
                val targetExpirationTime = clock.currentTime + keyExpirationTimeNormal
                if (!keyPair.isExpired || keyPair.expiration > targetExpirationTime)
                {
                    Timber.i("Updating keypair ${keyPair.identifier} expiration from ${keyPair.expiration} to $targetExpirationTime")
                    keyPair.expiration = targetExpirationTime
                    val wroteKeyPair = keyRepository.saveKeyPair(keyPair)
                    Timber.i("${if(wroteKeyPair) successMessage else "Failed to updated non-fallback key"} with identifier ${keyPair.identifier}")
                }
            }
            else
            {
                // Without the updated logic, every consumed non-fallback key is pushed out to now
                // plus the normal time, even one already set to expire sooner.
                keyPair.expiration = clock.currentTime + keyExpirationTimeNormal
                val wroteKeyPair = keyRepository.saveKeyPair(keyPair)
                Timber.i("${if(wroteKeyPair) successMessage else "Failed to update non-fallback key"} with identifier ${keyPair.identifier}")
            }
        }

        // Update the highest ECID if the consumed one is higher
        if (keyPair.identifier > session.account.highECID)
        {
            Timber.i("Updating account highECID to ${keyPair.identifier}")
            session.account.highECID = keyPair.identifier
        }
    }

    /**
     * Generates and uploads a batch of key pairs to the server. If [count] is 0, rotation is skipped when the fallback
     * doesn't need rotating and there are enough valid keys; otherwise [BATCH_SIZE_DEFAULT] keys are rotated.
     * [count] is capped at [BATCH_SIZE_MAX]. If a fallback was marked as used, it is replaced as well.
     */
    @Synchronized
    override fun rotateKeyPairs(count: Int, forceRotateFallbackKey: Boolean)
    {
        // Every return path below must reset this flag. A path that leaves it true makes all later
        // rotations skip.
        if (keyOperationInProgress) {
            Timber.w("Key rotation in progress. Skipping new rotation of $count keys and fallback: $forceRotateFallbackKey")
            return
        }
        keyOperationInProgress = true

        var finalCount = count
        // A missing or consumed fallback is rotated even when the caller did not force it.
        val finalRotateFallbackKey = forceRotateFallbackKey || hasUsedFallback
        Timber.i("Rotating KeyPairs with expected count of $finalCount. Rotating fallback: $finalRotateFallbackKey")

        // If we're automatically rotating
        if (finalCount == 0)
        {
            // Skip rotation if the fallback doesn't need rotating and there are enough keys
            if (!finalRotateFallbackKey && keyRepository.getValidKeyPairCount() > 1)
            {
                Timber.i("Skipping rotation because there are enough keys in the database")
                keyOperationInProgress = false
                return
            }


            if (forceRotateFallbackKey)
            {
                Timber.i("Forcefully rotating fallback key")
            }
            else if (hasUsedFallback)
            {
                Timber.i("Rotating used fallback key")
            }
            else
            {
                Timber.i("Replenishing key pool")
            }

            // An automatic rotation always makes 20 keys, whatever the current pool size.
            finalCount = BATCH_SIZE_DEFAULT
            Timber.i("Setting rotation count to $finalCount")
        }
        // If we're manually rotating
        else
        {
            // Cap the count at the desired maximum
            if (finalCount > BATCH_SIZE_MAX)
            {
                Timber.i("Rotation count of $finalCount is too large. Resetting count to $BATCH_SIZE_MAX")
                finalCount = BATCH_SIZE_MAX
            }
        }

        // Fallback key in use before this rotation
        val currentFallbackKey = keyRepository.getFallbackKey()

        // Generate the keys. createKeys saves the new keys on success.
        val newKeys = createKeys(finalCount, finalRotateFallbackKey)
        Timber.i(if (newKeys != null) "Successfully created new batch of keys" else "Failed to create new batch of keys")
        if (newKeys != null)
        {
            val successfulUpload = uploadKeys(newKeys.serverJson)
            Timber.i("%s keys", if (successfulUpload) "Successfully uploaded" else "Failed to upload")
            // If we just uploaded a rotated fallback, expire the older ones
            if (successfulUpload && finalRotateFallbackKey)
            {
                // Expire older unused fallback keys
                if (currentFallbackKey != null)
                {
                    val newFallbackKey = try
                    {
                        // first throws NoSuchElementException when no generated key is a fallback.
                        // That is caught and turned into null, so nothing is expired.
                        newKeys.generatedKeys.first {
                            it.fallback
                        }
                    }
                    catch (e: Exception)
                    {
                        null
                    }
                    newFallbackKey?.let {
                        Timber.i("Expiring existing fallback keys with identifier older than ${newFallbackKey.identifier}")
                        // Older fallbacks stay usable for one more normal expiration period, so
                        // messages sent to them can still be decrypted.
                        val totalUpdated = keyRepository.expireKeyPairs(newFallbackKey.identifier, clock.currentTime + keyExpirationTimeNormal, fallback = true)
                        Timber.i(if (totalUpdated > 0) "Successfully expired $totalUpdated fallback key(s)" else "Failed to expire fallback key(s)")
                    }
                }

                // Only clear this if we're sure we uploaded the fallback successfully
                hasUsedFallback = false
            }
        }
        Timber.i("Finished key rotation. Keys in database: ${keyRepository.getValidKeyPairCount()}")
        keyOperationInProgress = false
    }

    /**
     * Marks keys older than the account's highest processed ECID to expire after the skipped key expiration time.
     */
    override fun expireOldKeys()
    {
        val expirationTimeSeconds = clock.currentTime + keyExpirationTimeSkipped
        val updatedRecords = keyRepository.expireKeyPairs(session.account.highECID, expirationTimeSeconds)
        Timber.i("Marked $updatedRecords keys older than ID ${session.account.highECID} as expiring at $expirationTimeSeconds")
    }

    /**
     * Delete any key pairs that have expired.
     */
    override fun deleteExpiredKeys()
    {
        val deletedRecords = keyRepository.deleteExpiredKeyPairs(clock.currentTime)
        Timber.i("Deleted $deletedRecords expired keys older than ${clock.currentTime}")
    }

    /**
     * This function generates and saves key pairs and an account's EC key features server json.
     * @param count The number of new keys to generate. Nothing is generated if not >0.
     * @param fallback True if a new fallback needs to be generated, false if not. If true, the first new generated key will be flagged as a fallback.
     * @return [SelrofenKeygenReceipt] if successful or null if failed
     */
    private fun createKeys(count: Int, fallback: Boolean): SelrofenKeygenReceipt?
    {
        // Ensure a positive value
        if (count <= 0)
        {
            return null
        }

        // Starts as a non-error status. generateECKeys sets it to -1 on failure.
        val selrofenStatus = SelrofenStatus(1)
        // Example: lastApid 100 and count 20 give identifiers 101 through 120. Afterwards lastApid
        // becomes 120.
        val receipt: SelrofenKeygenReceipt? = generateECKeys(session.account.lastApid, count, fallback, selrofenStatus)
        // If successful, save the keys and update the account for future calls
        if (receipt != null && !selrofenStatus.isError)
        {
            // Save the keypairs, the caller will be responsible for uploading them
            for (keyPair in receipt.generatedKeys)
            {
                if (keyPair.fallback)
                {
                    Timber.i("Generated new fallback key with identifier ${keyPair.identifier}")
                }

                Timber.i("Saving new key with identifier ${keyPair.identifier}")
                // A failed save is only logged. The loop continues, and lastApid still advances
                // below.
                val saveSuccessful = keyRepository.saveKeyPair(keyPair)
                Timber.i("${if(saveSuccessful) "Successfully saved key" else  "Failed to save key" } with identifier ${keyPair.identifier}")
            }

            // Update the account
            Timber.i("Setting account apid to ${session.account.lastApid + count}")
            // Advancing lastApid keeps the next batch from reusing these identifiers, even if some
            // keys failed to save.
            session.account.lastApid += count
            session.account.save()
            return receipt
        }
        Timber.i("Failed to generate keys: Status ${selrofenStatus.value}")
        return null
    }

    /**
     * This function uploads keys created in [createKeys] to the server.
     * It will attempt to upload the keys, retrying if a call fails.
     * @param json encrypted server json containing the uname, appid, devid, ctr, fallback flag, and the keys' eccid, eccpub, and eccsig.
     * @return True upon successfully uploading the keys, false if not.
     */
    private fun uploadKeys(json: String): Boolean
    {
        // Upload logic: retry up to [RETRY_MAX_ATTEMPTS] times if there's an error
        var response: Response? = null
        // Current execution count, including the initial upload attempt
        var currentExecution = 0
        // Continue if we haven't received a successful response and haven't met the retry limit
        do
        {
            // Start by incrementing the current attempt. The initial execution is 1.
            currentExecution++

            // Execute the network call
            try
            {
                // Each attempt sends the same encrypted json.
                response = networkClient.performRequest("rotateKey.php", session.appID, json)
                val responseBody = response.body

                // If the response succeeded according to OkHttp
                if (response.isSuccessful)
                {
                    // Check the response body.
                    val responseData = responseBody!!.bytes()

                    // A body of exactly "0" means success
                    when (responseData.size)
                    {
                        // Any successful response whose body is not exactly "0" ends the loop,
                        // because the loop condition only retries unsuccessful or missing
                        // responses. This returns false with no retry.
                        1 ->
                        {
                            if (responseData[0].toInt() == '0'.toInt())
                            {
                                return true
                            }
                        }
                    }
                }
                // Release the body of an unsuccessful response
                else
                {
                    responseBody?.close()
                }
            }
            // Something went completely wrong
            catch (ex: Exception)
            {
                logNetworkError(ex)
            }

        } while ((response == null || !response.isSuccessful) && currentExecution <= RETRY_MAX_ATTEMPTS)

        // If we exhausted all of our attempts and failed, we need to inform the caller...
        return false
    }

    /**
     * This function creates [SelrofenKeyPair] objects and the encrypted server json for uploading the newly generated keys' EC key features.
     * On failure, return null, otherwise return a receipt with the keys and the encrypted JSON containing a uname, appid, devid, ctr,
     * fallback flag, and the keys' eccid, base64 eccpub and base64 eccsig.
     *
     * @param currentKeyID The account's last generated key identifier.
     * @param count The number of keys to generate.
     * @param fallback True if the first generated key should be a fallback, otherwise false.
     * @param status A SelrofenStatus object to check for errors.
     * @return [SelrofenKeygenReceipt] if able to generate the keys, otherwise null.
     */
    private fun generateECKeys(currentKeyID: Long, count: Int, fallback: Boolean, status: SelrofenStatus): SelrofenKeygenReceipt?
    {
        Timber.d("Starting key gen of $count keys with current ID $currentKeyID")

        // The newly generated keys which will be persisted to the database
        val generatedKeys = ArrayList<SelrofenKeyPair>()

        // Compile the final JSON for the server
        val rootElement = JSONObject()
        // These fields identify the account and device for the server. The whole object is
        // encrypted with the session key below.
        rootElement.put("uname", session.usernameHash)
        rootElement.put("appid", session.appID)
        rootElement.put("devid", session.deviceID)
        rootElement.put("ctr", session.sessionID)
        rootElement.put("fallback", if (fallback) 1 else 0)

        // Key array
        val keyFeatures = JSONArray()

        // Key identifiers continue after the current one
        val startFrom = currentKeyID + 1
        val endAt = currentKeyID + count

        // The range is inclusive at both ends, so exactly count keys are made when count is
        // greater than 0.
        for (i in startFrom..endAt)
        {
            // Grab a fresh keypair
            val keyPair: EphemeralKeypair? = session.cryptoContext.ephemeralKeypairGen(BigInteger.valueOf(i))
            if (keyPair == null)
            {
                Timber.e("Unable to generate keypair with id $i")
                // Failing any single key aborts the whole batch. Nothing has been saved at this
                // point, and lastApid is unchanged.
                status.updateValue(-1)
                return null
            }

            val publicKey: ByteArray = keyPair.ecKey.pubData
            val privateKey: ByteArray = keyPair.ecKey.priData

            // Encrypt the key data for local storage
            val encryptedPublicKey: CipherResult = session.cryptoContext.cipherLocal(publicKey)
            val encryptedPublicKeyData = encryptedPublicKey.serialize()
            val encryptedPrivateKey: CipherResult = session.cryptoContext.cipherLocal(privateKey)
            val encryptedPrivateKeyData = encryptedPrivateKey.serialize()

            // Add it to the keys that will be persisted
            generatedKeys.add(SelrofenKeyPair(i, 0, false, encryptedPublicKeyData, encryptedPrivateKeyData))

            // Add the data to server json
            val keyPairJson = JSONObject()
            keyPairJson.put("eccid", i)

            // Grab the public data and encode it as base64
            val pubData: ByteArray = keyPair.ecKey.pubData
            // The server receives the raw public key and signature, base64 encoded, never the
            // private key.
            keyPairJson.put("eccpub", Base64Utils.toBase64String(pubData))

            // Do the same thing for the sig data
            val sigData: ByteArray = keyPair.signature.serialize()
            keyPairJson.put("eccsig", Base64Utils.toBase64String(sigData))

            keyFeatures.put(keyPairJson)
        }

        // Put the key array into the root object
        rootElement.put("keys", keyFeatures)

        // If a fallback is requested, flag the first generated key as the fallback
        if (fallback)
        {
            // Done after the loop so the server json keeps only the batch-level fallback flag.
            // With a positive count, first() always has an element here.
            generatedKeys.first().fallback = true
        }

        val finalServerJson: String = rootElement.toString()
        // A null result means encryption failed. The receipt is then withheld, so no keys are
        // saved.
        val encryptedServerJson: ByteArray? = SelrofenCore.coreContext.cipher.cipherSessionData(finalServerJson, session.sessionKey)
        val finalString = encryptedServerJson?.let { Base64Utils.toBase64String(it) }
        if (finalString == null)
        {
            Timber.e("Unable to encrypt server json")
            status.updateValue(-1)
            return null
        }
        Timber.d("Generated ${generatedKeys.size} keys")
        return SelrofenKeygenReceipt(generatedKeys.toTypedArray(), finalString, generatedKeys.last().identifier, fallback)
    }

    companion object {
        /**
         * This caps manual rotation counts. BATCH_SIZE_DEFAULT is used when count is 0.
         */
        private const val BATCH_SIZE_MAX = 100
        private const val BATCH_SIZE_DEFAULT = 20
        private const val RETRY_MAX_ATTEMPTS = 5
    }
}
