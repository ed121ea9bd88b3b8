/*
 * Keeps a signed data-retention attestation on the server in step with the account's compliance
 * settings. checkAndUpdateAttestation is the entry point. It throttles itself with a last-check
 * timestamp in default shared preferences and blocks on getAttestation to fetch the stored token.
 * It then decodes the payload and compares its compliance key, username hash and network ID with
 * the expected values. When nothing is stored or the values differ, it builds a new JWT and blocks
 * on uploadAttestation. The two network wrappers turn the REST calls into Rx types and wrap HTTP
 * failures with a context message.
 */
package com.selrofen.attestation

import android.content.Context

import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenServerConfiguration
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenHttpException
import com.selrofen.networking.model.CreateAttestationRequest
import com.selrofen.networking.model.GetAttestationRequest
import com.selrofen.session.Session
import com.selrofen.util.DataRetentionJWTUtil
import com.selrofen.util.logNetworkError
import com.selrofen.util.Optional
import com.selrofen.util.SelrofenAppClock

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class DataRetentionAttestationManager(
    private val context: Context,
    private val appClock: SelrofenAppClock,
    private val networkClient: NetworkClient,
    private val session: Session,
) {
    /**
     * The token's shape is checked before any network call, so a blank token, or "a.b", which
     * splits into 2 parts, fails at once. On success the check time is written with commit, which
     * is synchronous, before the Completable finishes, so the next throttled check sees the new
     * time.
     */
    fun uploadAttestation(jwt: String): Completable {
        return Completable.create { emitter ->
            val sharedPrefs = SharedPreferencesHelper.getDefaultSharedPreferences(context)
            if (jwt.isBlank()) {
                emitter.onError(Exception("Invalid Jwt token"))
                return@create
            }
            if (jwt.split(".").size != 3) {
                emitter.onError(Exception("Invalid Jwt passed, token should consist of three parts separated by dots"))
                return@create
            }
            networkClient.selrofenRestAPI.createAttestation(
                CreateAttestationRequest(
                    token = jwt
                )
            )
                .observeOn(Schedulers.io())
                .subscribe(
                    {
                        Timber.i("Attestation was uploaded to the server")
                        sharedPrefs.edit()
                            .putLong(PREF_ATTESTATION_LAST_CHECK_TIME, appClock.currentTime)
                            .commit()
                        emitter.onComplete()
                    },
                    {
                        it.logNetworkError()
                        Timber.d("Server returned an error")
                        // HTTP errors are wrapped with a message and kept as the cause; any other
                        // throwable passes through unchanged.
                        if (it is SelrofenHttpException) {
                            emitter.onError(Exception("Server returned error during uploading attestation", it))
                        } else {
                            emitter.onError(it)
                        }
                    }
                )
        }
    }

    /**
     * The server's attestation comes back wrapped in Optional; checkAndUpdateAttestation treats a
     * null or empty value as a reason to create a new one.
     */
    fun getAttestation(): Single<Optional<String>> {
        return Single.create { emitter ->
            networkClient.selrofenRestAPI.getAttestation(
                GetAttestationRequest()
            ).observeOn(Schedulers.io())
                .subscribe(
                    {
                        Timber.d("Successfully fetched the attestation from the server")
                        emitter.onSuccess(Optional(it.attestation))
                    },
                    {
                        it.logNetworkError()
                        Timber.d("Server returned an error")
                        if (it is SelrofenHttpException) {
                            emitter.onError(Exception("Server returned error during get attestation request", it))
                        } else {
                            emitter.onError(it)
                        }
                    }
                )
        }
    }

    /**
     * Blocks the calling thread on the fetch and on any upload; failures from either are caught at
     * the end and only logged.
     */
    fun checkAndUpdateAttestation(forceCheck: Boolean = false) {
        val serverConfig: SelrofenServerConfiguration = SelrofenCore.getDeviceConfig()
        val sharedPrefs = SharedPreferencesHelper.getDefaultSharedPreferences(session.context)
        val lastCheckTime = sharedPrefs.getLong(PREF_ATTESTATION_LAST_CHECK_TIME, 0L)
        // With no stored time the default 0 makes the difference large, so the first call always
        // goes past the throttle.
        val timeDiff = appClock.currentTime - lastCheckTime
        // 6 hours becomes 21600 here, in the same units as appClock.currentTime; a check is
        // skipped unless forced or at least that much has passed.
        val maxCheckTime = TimeUnit.HOURS.toSeconds(MAX_ATTESTATION_CHECK_TIME.toLong())
        if (!forceCheck && timeDiff < maxCheckTime) {
            return
        }
        if (session.getUserInfoVersion < 2) {
            // Attestation is only handled for user info version 2 and newer
            return
        }

        try {
            var createNewAttestation = false
            val currentAttestation = getAttestation().blockingGet().value
            // The identity chain's root signing public key is handed to the decoder; a null
            // payload forces a new attestation.
            val signingPublicKey = session.cryptoContext.idChain.root.sigKey.pubData

            if (currentAttestation.isNullOrEmpty()) {
                createNewAttestation = true
            } else {
                val payload = DataRetentionJWTUtil.getDecodedPayload(currentAttestation, signingPublicKey, session)
                if (payload != null) {
                    try {
                        val json = JSONObject(payload)
                        // JSONObject.get throws JSONException when a key is missing. The catch
                        // then leaves createNewAttestation false, so nothing is uploaded, the
                        // check time stays as it was, and the next call tries again.
                        val complianceBotSigningKey = json["compliance_public_key"]
                        val complianceBotServerUsernameHash = json["compliance_username_hash"]
                        val networkID = json["network_id"]
                        // Enterprise builds with a server configuration compare against that
                        // configuration, while pro builds that are not enterprise compare against
                        // session settings. Only a full match refreshes the check time. If neither
                        // branch applies, nothing is refreshed or recreated.
                        if (SelrofenCore.isEnterprise() && serverConfig.exists()) {
                            if (complianceBotSigningKey != serverConfig.complianceBotPublicKey ||
                                complianceBotServerUsernameHash != serverConfig.complianceBotServerIDHash ||
                                networkID != session.settings.networkID
                            ) {
                                createNewAttestation = true
                            } else {
                                sharedPrefs.edit()
                                    .putLong(PREF_ATTESTATION_LAST_CHECK_TIME, appClock.currentTime)
                                    .commit()
                            }
                        }
                        if (SelrofenCore.isPro() && !SelrofenCore.isEnterprise()) {
                            if (complianceBotSigningKey != session.settings.complianceBotPublicKey ||
                                complianceBotServerUsernameHash != session.settings.complianceBotServerIDHash ||
                                networkID != session.settings.networkID
                            ) {
                                createNewAttestation = true
                            } else {
                                sharedPrefs.edit()
                                    .putLong(PREF_ATTESTATION_LAST_CHECK_TIME, appClock.currentTime)
                                    .commit()
                            }
                        }
                    } catch (e: JSONException) {
                        Timber.e(e)
                    }
                } else {
                    createNewAttestation = true
                }
            }

            if (createNewAttestation) {
                var jwt: String?
                val appTime: Long = appClock.currentTime

                // The key and hash source follows the same two build branches as the comparison
                // above; when createJWT returns null the upload is skipped.
                if (SelrofenCore.isEnterprise() && serverConfig.exists()) {
                    jwt = DataRetentionJWTUtil.createJWT(
                        serverConfig.complianceBotPublicKey,
                        serverConfig.complianceBotServerIDHash,
                        session.usernameHash,
                        session.settings.networkID,
                        appTime,
                        networkClient.config.server.baseURL,
                        session
                    )
                    if (jwt != null) {
                        // blockingAwait rethrows an upload failure into the outer catch, so the
                        // check time is only updated by a successful upload.
                        uploadAttestation(jwt).blockingAwait()
                    }
                }
                if (SelrofenCore.isPro() && !SelrofenCore.isEnterprise()) {
                    jwt = DataRetentionJWTUtil.createJWT(
                        session.settings.complianceBotPublicKey,
                        session.settings.complianceBotServerIDHash,
                        session.usernameHash,
                        session.settings.networkID,
                        appTime,
                        networkClient.config.server.baseURL,
                        session
                    )
                    if (jwt != null) {
                        uploadAttestation(jwt).blockingAwait()
                    }
                }
            }
        } catch (e: Exception) {
            // The stored check time is untouched on failure, so the next call retries regardless
            // of the throttle window.
            e.logNetworkError()
        }
    }
    companion object {
        private const val PREF_ATTESTATION_LAST_CHECK_TIME = "attestationValueLastCheckTime"
        /**
         * Throttle window in hours, converted through TimeUnit before it is compared with the
         * elapsed time.
         */
        private const val MAX_ATTESTATION_CHECK_TIME = 6 //hrs
    }
}
