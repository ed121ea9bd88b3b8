/*
 * Declares the Chime meeting, sign-in and token endpoints as suspend functions that Retrofit turns
 * into HTTP requests against the base URL set by ChimeNetworkClient. Paths starting with a slash
 * resolve from the host root, so any path segments in that base URL are dropped for those calls.
 */
package com.selrofen.networking.meetings

import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.model.chime.AuthorizeJoinMeetingRequest
import com.selrofen.networking.model.chime.AuthorizeJoinMeetingResponse
import com.selrofen.networking.model.chime.CreateChimeSSOSessionRequest
import com.selrofen.networking.model.chime.CreateChimeSSOSessionResponse
import com.selrofen.networking.model.chime.DialInInfo
import com.selrofen.networking.model.chime.JoinableMeetingsResponse
import com.selrofen.networking.model.chime.MeetingResponse
import com.selrofen.networking.model.chime.RunningLateRequest
import com.selrofen.networking.model.chime.UpcomingMeetingsResponse
import com.selrofen.networking.model.chime.VerifyJoinMeetingRequest
import com.selrofen.networking.model.chime.VerifyJoinMeetingResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every call returns SelrofenResult through SelrofenResultCallAdapterFactory, so callers inspect the
 * result rather than catch HTTP errors.
 */
interface ChimeRestAPI {
    @GET("/meetings/v2/profile/upcoming_meetings")
    suspend fun getUpcomingMeetings(@Query("start_before") startBefore: Long): SelrofenResult<UpcomingMeetingsResponse>

    @GET("/meetings/v2/profile/joinable_meetings")
    suspend fun getJoinableMeetings(): SelrofenResult<JoinableMeetingsResponse>

    @GET("/meetings/v3/get_meeting/{MeetingId}")
    suspend fun getMeetingForId(
        @Path("MeetingId") meetingId: String,
        @Query("caller_access_id") accessRequestId: String
    ): SelrofenResult<MeetingResponse>

    @POST("/meetings/v3/meeting_authz")
    suspend fun authorizeJoinMeeting(@Body authorizeJoinMeetingRequest: AuthorizeJoinMeetingRequest): SelrofenResult<AuthorizeJoinMeetingResponse>

    @POST("/meetings/v2/verify_join_meeting")
    suspend fun verifyJoinMeeting(@Body verifyJoinMeetingRequest: VerifyJoinMeetingRequest): SelrofenResult<VerifyJoinMeetingResponse>

    /**
     * This path has no leading slash, so it resolves relative to the base URL's path rather than
     * from the host root.
     */
    @GET("meetings/v3/meeting_dialins")
    suspend fun getMeetingDialIns(@Query("passcode") meetingPin: String): SelrofenResult<DialInInfo>

    /**
     * Retrofit URL-encodes path values by default, so a meetingId containing reserved characters
     * is escaped.
     */
    @POST("/meetings/v2/meetings/{meetingId}/decline")
    suspend fun declineMeeting(@Path("meetingId") meetingId: String): SelrofenResult<Unit>

    @POST("/meetings/v2/meetings/{meetingId}/running_late")
    suspend fun runningLate(
        @Path("meetingId") meetingId: String,
        @Body runningLateRequest: RunningLateRequest
    ): SelrofenResult<Unit>

    @POST("/signin/sso_sessions")
    suspend fun createChimeSSOSession(@Body request: CreateChimeSSOSessionRequest): SelrofenResult<CreateChimeSSOSessionResponse>

    /**
     * The default still sends the parameter, so a plain call produces all=false rather than
     * omitting it.
     */
    @DELETE("/signin/sessions")
    suspend fun deleteChimeSession(@Query("all") signOutAllDevices: Boolean = false): SelrofenResult<Unit>

    /**
     * The path comes from a public constant, so code outside this interface can refer to the same
     * endpoint.
     */
    @POST(TOKEN_REFRESH_ENDPOINT_PATH)
    suspend fun refreshToken(): SelrofenResult<Unit>

    companion object {
        const val TOKEN_REFRESH_ENDPOINT_PATH = "/profile/tokens/"
    }
}
