/*
 * Keeps a Chime auth token and profile ID both in memory and in default shared preferences, and
 * gets or renews them over the network. Both values are read back from preferences when the object
 * is built, so earlier values survive a restart. refreshToken falls back to a full SSO session
 * creation when no token is held, and clears the token on a 401 or 403 so that the next call
 * repeats SSO. createChimeSSOSession first registers a profile with the main API to get a handoff
 * token, then opens the Chime session with the device ID and push token, and stores the returned
 * profile ID.
 */
package com.selrofen.meetings

import android.content.Context
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.networking.BaseNetworkClient
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.SelrofenHttpException
import com.selrofen.networking.meetings.ChimeRestAPI
import com.selrofen.networking.model.RegisterChimeProfileRequest
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.model.chime.CreateChimeSSOSessionRequest
import com.selrofen.networking.model.chime.CreateChimeSSOSessionResponse
import com.selrofen.session.Session
import com.selrofen.util.logNetworkError
import timber.log.Timber

class ChimeSessionManagerImpl(
    private val context: Context,
    private val chimeNetworkClient: BaseNetworkClient<ChimeRestAPI>,
    private val selrofenNetworkClient: NetworkClient,
    private val session: Session
) : ChimeSessionManager {
    /**
     * The getter returns the in-memory copy without rereading preferences. The setter writes
     * preferences synchronously with commit, reports a failed write, and still updates memory, so
     * memory and storage can differ after a failure.
     */
    override var token: String?
        get() = authToken
        set(value) {
            try {
                SharedPreferencesHelper.getDefaultSharedPreferences(context).edit()
                    .putString(PREF_CHIME_AUTH_TOKEN, value).commit()
            } catch (e: Exception) {
                SelrofenBugReporter.report(e)
            }

            authToken = value
        }

    override var userProfileID: String? = null

    /**
     * Marked volatile so a token set on one thread is seen by readers on others. It starts as null
     * when nothing is stored.
     */
    @Volatile
    private var authToken: String? = SharedPreferencesHelper.getDefaultSharedPreferences(context)
        .getString(PREF_CHIME_AUTH_TOKEN, null)

    init {
        userProfileID = SharedPreferencesHelper.getDefaultSharedPreferences(context)
            .getString(PREF_CHIME_PROFILE_ID, null)
    }

    override suspend fun refreshToken() {
        // A null or empty token skips the refresh call and runs SSO instead. The SSO result is
        // discarded here.
        if (authToken.isNullOrEmpty()) {
            createChimeSSOSession()
            return
        }

        val result = chimeNetworkClient.api.refreshToken()

        when (result) {
            is SelrofenResult.Success -> Timber.d("Successfully Refreshed Chime Token")
            is SelrofenResult.Error -> {
                // Only 401 and 403 clear the token. Any other error, such as a 500, keeps it, so
                // the next refresh tries the same token again.
                if (result.errorCode in FAILED_TOKEN_REFRESH_CODES) {
                    Timber.d("Failed to refresh chime token due to ${result.errorCode} error")
                    result.exception.logNetworkError()

                    // Reset the token so that the next refresh performs the SSO login procedure again.
                    token = null
                }
            }
        }
    }

    /**
     * Returns an empty string when no push token is stored. The elvis also covers getString
     * returning null.
     */
    private fun getDevicePushToken(): String {
        return SharedPreferencesHelper.getDefaultSharedPreferences(context)
            .getString("pref_GCMToken", "") ?: ""
    }

    override suspend fun createChimeSSOSession(): SelrofenResult<CreateChimeSSOSessionResponse> {
        return try {
            // blockingGet holds the current thread until registration finishes, and it throws on
            // failure into the catch below.
            val profileToken = selrofenNetworkClient.selrofenRestAPI
                    .registerChimeProfile(RegisterChimeProfileRequest())
                    .blockingGet()
                .handoffToken

            val result = chimeNetworkClient.api.createChimeSSOSession(
                CreateChimeSSOSessionRequest(
                    profileToken,
                    CreateChimeSSOSessionRequest.ChimeSSODeviceInfo(
                        deviceId = session.deviceID,
                        deviceToken = getDevicePushToken()
                    )
                )
            )

            when (result) {
                is SelrofenResult.Success -> {
                    // Only the profile ID is stored here; this path does not set the auth token.
                    val profileId = result.value.session.profile.profileId

                    SharedPreferencesHelper.getDefaultSharedPreferences(context).edit()
                        .putString(PREF_CHIME_PROFILE_ID, profileId).commit()
                    userProfileID = profileId
                }
                is SelrofenResult.Error -> {
                    result.exception.logNetworkError()
                }
            }
            result
        } catch (e: Exception) {
            e.logNetworkError()

            // Thrown errors are unwrapped to their cause, so API errors keep apiCode and HTTP
            // errors keep httpCode. Anything else becomes an Error with no code, built from the
            // cause or, when there is none, from the exception itself.
            when (val cause = e.cause) {
                is SelrofenAPIException -> SelrofenResult.Error(cause, cause.apiCode)
                is SelrofenHttpException -> SelrofenResult.Error(cause, cause.httpCode)
                else -> SelrofenResult.Error(cause ?: e)
            }
        }
    }

    companion object {
        const val PREF_CHIME_AUTH_TOKEN = "pref_ChimeAuthToken"
        const val PREF_CHIME_PROFILE_ID = "pref_ChimeProfileID"

        /**
         * Error codes that mark the current token as no longer usable.
         */
        private val FAILED_TOKEN_REFRESH_CODES = setOf(401, 403)
    }
}
