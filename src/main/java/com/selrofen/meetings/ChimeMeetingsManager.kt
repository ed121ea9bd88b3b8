/*
 * Declares the meetings operations: checking whether a meeting was organized by the current user,
 * setup, registering a Chime profile, and fetching joinable and upcoming meetings together, each
 * result wrapped in a SelrofenResult.
 */
package com.selrofen.meetings

import com.selrofen.networking.model.RegisterChimeProfileResponse
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.model.chime.JoinableMeeting
import com.selrofen.networking.model.chime.JoinableMeetingsResponse
import com.selrofen.networking.model.chime.UpcomingMeeting
import com.selrofen.networking.model.chime.UpcomingMeetingsResponse

import kotlin.Pair

interface ChimeMeetingsManager {
    fun isMeetingSelfOrganized(meeting: UpcomingMeeting): Boolean
    fun isMeetingSelfOrganized(meeting: JoinableMeeting): Boolean
    fun initialize()

    suspend fun registerChimeProfile(): SelrofenResult<RegisterChimeProfileResponse>

    suspend fun refreshMeetings(startBefore: Long): SelrofenResult<Pair<JoinableMeetingsResponse, UpcomingMeetingsResponse>>
}
