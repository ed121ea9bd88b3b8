/*
 * Runs the meetings work through two network clients: the main client registers the Chime profile,
 * and the Chime client, derived from the main client's settings by initialize, fetches meetings.
 * ChimeSessionManager holds the shared state: the token, the profile ID used in organizer checks,
 * and SSO session creation.
 */
package com.selrofen.meetings

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.BaseUrlProvider
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.interceptors.ChimeRequestHeaderInterceptor
import com.selrofen.networking.interceptors.ChimeTokenAuthenticator
import com.selrofen.networking.meetings.ChimeNetworkClient
import com.selrofen.networking.model.RegisterChimeProfileRequest
import com.selrofen.networking.model.RegisterChimeProfileResponse
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.model.chime.JoinableMeeting
import com.selrofen.networking.model.chime.JoinableMeetingsResponse
import com.selrofen.networking.model.chime.UpcomingMeeting
import com.selrofen.networking.model.chime.UpcomingMeetingsResponse
import com.selrofen.util.logNetworkError

import kotlinx.coroutines.rx3.await

import timber.log.Timber

internal class ChimeMeetingsManagerImpl(
    private val selrofenNetworkClient: NetworkClient,
    private val chimeNetworkClient: ChimeNetworkClient,
    private val chimeSessionManager: ChimeSessionManager,
    private val baseUrlProvider: BaseUrlProvider,
    private val selrofenConfig: SelrofenConfig,
) : ChimeMeetingsManager {

    override fun initialize() {
        // With no Chime base URL, the method only logs at debug level and the Chime client is not
        // initialized.
        baseUrlProvider.chimeAPIBaseUrl.let { baseUrl ->
            if (baseUrl.isNullOrEmpty()) {
                Timber.d("Chime API URL is invalid")
                return
            }
            val serverURL = baseUrl

            // Copies the main client's configuration but swaps in the Chime base URL, uses only
            // the Chime header interceptor, and sets the Chime token authenticator; the
            // interceptor and the authenticator both draw on chimeSessionManager.
            chimeNetworkClient
                .initialize(
                    selrofenNetworkClient.config.copy(
                        server = selrofenNetworkClient.config.server.copy(baseURL = serverURL),
                        interceptors = arrayListOf(ChimeRequestHeaderInterceptor(chimeSessionManager)),
                        authenticator = ChimeTokenAuthenticator(chimeSessionManager)
                    )
                )
        }
    }

    override fun isMeetingSelfOrganized(meeting: UpcomingMeeting): Boolean {
        return meeting.organizer.profileId == chimeSessionManager.userProfileID
    }

    override fun isMeetingSelfOrganized(meeting: JoinableMeeting): Boolean {
        return meeting.organizer.profileId == chimeSessionManager.userProfileID
    }

    override suspend fun registerChimeProfile(): SelrofenResult<RegisterChimeProfileResponse> =
        try {
            selrofenNetworkClient.selrofenRestAPI
                .registerChimeProfile(RegisterChimeProfileRequest())
                .await()
                .let {
                    SelrofenResult.Success(it)
                }
        } catch (e: Exception) {
            logNetworkError(e)
            SelrofenResult.Error(e)
        }


    override suspend fun refreshMeetings(
        startBefore: Long
    ): SelrofenResult<Pair<JoinableMeetingsResponse, UpcomingMeetingsResponse>> {
        // Chime API requires a session to exist before making calls
        val cachedToken = chimeSessionManager.token
        if (cachedToken.isNullOrEmpty()) {
            // A failed session creation is returned as is, so no meeting request is sent without a
            // session; on success the flow simply continues.
            when (val result = chimeSessionManager.createChimeSSOSession()) {
                is SelrofenResult.Success -> Unit
                is SelrofenResult.Error -> return result
            }
        }

        // The two requests run one after the other, and both run even when the first one fails.
        val upcomingMeetingsResult =
            chimeNetworkClient.api.getUpcomingMeetings(startBefore = startBefore)
        val joinableMeetingsResult = chimeNetworkClient.api.getJoinableMeetings()

        return if (upcomingMeetingsResult is SelrofenResult.Success && joinableMeetingsResult is SelrofenResult.Success) {
            SelrofenResult.Success(
                joinableMeetingsResult.value to upcomingMeetingsResult.value
            )
        } else {
            // Returns the first Error in the order upcoming, then joinable, so when both requests
            // fail, the upcoming-meetings error is the one logged and returned.
            listOf(upcomingMeetingsResult, joinableMeetingsResult)
                .firstNotNullOf { it as? SelrofenResult.Error }
                .also { logNetworkError(it.exception) }
        }
    }
}
