/*
 * Declares the server API as a Retrofit service interface: Retrofit builds the implementation at
 * runtime, and each method maps to one HTTP endpoint. Every method returns an RxJava3 Single, so
 * nothing is sent until it is subscribed, and the Single then yields one decoded response or an
 * error. Paths start with "/", so Retrofit resolves them against the host of the configured base
 * URL instead of appending them to its path. The leading segments match entries of
 * SelrofenRestService. Every call except getRegionCodeURL is a POST whose request model is
 * serialized as the body by the configured converter.
 */
package com.selrofen.networking

import com.selrofen.networking.model.AcceptNetworkInviteRequest
import com.selrofen.networking.model.AcceptNetworkInviteResponse
import com.selrofen.networking.model.AddDeviceRequest
import com.selrofen.networking.model.AddDeviceResponse
import com.selrofen.networking.model.AdminConsoleTokenRequest
import com.selrofen.networking.model.AdminConsoleTokenResponse
import com.selrofen.networking.model.AtoUpdateRequest
import com.selrofen.networking.model.AtoUpdateResponse
import com.selrofen.networking.model.CheckAccountRequest
import com.selrofen.networking.model.CheckAccountResponse
import com.selrofen.networking.model.ConfirmIDConnectionRequest
import com.selrofen.networking.model.ConfirmIDConnectionResponse
import com.selrofen.networking.model.ContactFinderRequest
import com.selrofen.networking.model.ContactFinderResponse
import com.selrofen.networking.model.CreateAccountRequest
import com.selrofen.networking.model.CreateAccountResponse
import com.selrofen.networking.model.CreateAttestationRequest
import com.selrofen.networking.model.CreateAttestationResponse
import com.selrofen.networking.model.CreateProNetworkRequest
import com.selrofen.networking.model.CreateProNetworkResponse
import com.selrofen.networking.model.DirectoryIndexRequest
import com.selrofen.networking.model.DirectoryIndexResponse
import com.selrofen.networking.model.DirectorySearchRequest
import com.selrofen.networking.model.DirectorySearchResponse
import com.selrofen.networking.model.DoSSOLogoutRequest
import com.selrofen.networking.model.DoSSOLogoutResponse
import com.selrofen.networking.model.DoSSOReauthRequest
import com.selrofen.networking.model.DoSSOReauthResponse
import com.selrofen.networking.model.DownloadMessageRequest
import com.selrofen.networking.model.DownloadMessageResponse
import com.selrofen.networking.model.GetAttestationRequest
import com.selrofen.networking.model.GetAttestationResponse
import com.selrofen.networking.model.GetCallStatusRequest
import com.selrofen.networking.model.GetCallStatusResponse
import com.selrofen.networking.model.GetContactBackupRequest
import com.selrofen.networking.model.GetContactBackupResponse
import com.selrofen.networking.model.GetConvoBackupRequest
import com.selrofen.networking.model.GetConvoBackupResponse
import com.selrofen.networking.model.GetNetworkConfigRequest
import com.selrofen.networking.model.GetNetworkConfigResponse
import com.selrofen.networking.model.GetNetworkInfoRequest
import com.selrofen.networking.model.GetNetworkInfoResponse
import com.selrofen.networking.model.GetNetworkInvitesRequest
import com.selrofen.networking.model.GetNetworkInvitesResponse
import com.selrofen.networking.model.GetOpenIDConnectInfoRequest
import com.selrofen.networking.model.GetOpenIDConnectInfoResponse
import com.selrofen.networking.model.GetQuickResponsesRequest
import com.selrofen.networking.model.GetQuickResponsesResponse
import com.selrofen.networking.model.GetRegionCodeUrlResponse
import com.selrofen.networking.model.GetRoomStateBackupRequest
import com.selrofen.networking.model.GetRoomStateBackupResponse
import com.selrofen.networking.model.GetRoomStateRequest
import com.selrofen.networking.model.GetRoomStateResponse
import com.selrofen.networking.model.GetSelfDevicesRequest
import com.selrofen.networking.model.GetSelfDevicesResponse
import com.selrofen.networking.model.GetTranslationCredentialRequest
import com.selrofen.networking.model.GetTranslationCredentialResponse
import com.selrofen.networking.model.GetUserInfoRequest
import com.selrofen.networking.model.GetUserInfoResponse
import com.selrofen.networking.model.GetUserInfoV2Response
import com.selrofen.networking.model.GetUserProfileRequest
import com.selrofen.networking.model.GetUserProfileResponse
import com.selrofen.networking.model.HeartbeatRequest
import com.selrofen.networking.model.HeartbeatResponse
import com.selrofen.networking.model.IDConnectOptOutRequest
import com.selrofen.networking.model.IDConnectOptOutResponse
import com.selrofen.networking.model.InviteProUsersRequest
import com.selrofen.networking.model.InviteProUsersResponse
import com.selrofen.networking.model.IsEmailVerifiedRequest
import com.selrofen.networking.model.IsEmailVerifiedResponse
import com.selrofen.networking.model.ManageIDConnectionRequest
import com.selrofen.networking.model.ManageIDConnectionResponse
import com.selrofen.networking.model.ProvisionSSOUserRequest
import com.selrofen.networking.model.ProvisionSSOUserResponse
import com.selrofen.networking.model.PushNewDeviceRequest
import com.selrofen.networking.model.PushNewDeviceResponse
import com.selrofen.networking.model.RefreshUserStatusRequest
import com.selrofen.networking.model.RefreshUserStatusResponse
import com.selrofen.networking.model.RefuseNetworkInviteRequest
import com.selrofen.networking.model.RefuseNetworkInviteResponse
import com.selrofen.networking.model.RegisterChimeProfileRequest
import com.selrofen.networking.model.RegisterChimeProfileResponse
import com.selrofen.networking.model.ResetAccountRequest
import com.selrofen.networking.model.ResetAccountResponse
import com.selrofen.networking.model.SendMessageRequest
import com.selrofen.networking.model.SendMessageResponse
import com.selrofen.networking.model.SetContactBackupRequest
import com.selrofen.networking.model.SetContactBackupResponse
import com.selrofen.networking.model.SetConvoBackupRequest
import com.selrofen.networking.model.SetConvoBackupResponse
import com.selrofen.networking.model.SetUserProfileRequest
import com.selrofen.networking.model.SetUserProfileResponse
import com.selrofen.networking.model.StartCallRequest
import com.selrofen.networking.model.StartCallResponse
import com.selrofen.networking.model.SuspendDeviceRequest
import com.selrofen.networking.model.SuspendDeviceResponse
import com.selrofen.networking.model.TerminateAccountRequest
import com.selrofen.networking.model.TerminateAccountResponse
import com.selrofen.networking.model.UserRegionLookupRequest
import com.selrofen.networking.model.UserRegionLookupResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SelrofenRestAPI {

    /**
     * This is the only GET here, and it sends no body: regionCode goes into the query string,
     * URL-encoded by Retrofit, so regionCode "us" produces /api/v1/region-code?regionCode=us.
     */
    @GET("/api/v1/region-code")
    fun getRegionCodeURL(
        @Query("regionCode") regionCode: String
    ): Single<GetRegionCodeUrlResponse>

    /**
     * This sits under "/api/v1" like the attestation, translation and room calls further down,
     * even though it is declared among the call endpoints.
     */
    @POST("/api/v1/chime/register-profile")
    fun registerChimeProfile(
        @Body request: RegisterChimeProfileRequest
    ): Single<RegisterChimeProfileResponse>

    /**
     * This uses the bare "/api" prefix of SelrofenRestService.API rather than "/api/v1".
     * startCallLegacy sends the same StartCallRequest type and decodes the same StartCallResponse,
     * so a change to either model reaches both paths.
     */
    @POST("/api/call/start")
    fun startCall(
        @Body request: StartCallRequest
    ): Single<StartCallResponse>

    /**
     * getCallStatusLegacy shares both models with this method, so the request and response shapes
     * must suit the "/api/call/status" path and the PHP path at once.
     */
    @POST("/api/call/status")
    fun getCallStatus(
        @Body request: GetCallStatusRequest
    ): Single<GetCallStatusResponse>

    /**
     * This posts to the "/117/src" prefix of SelrofenRestService.MESSAGING, with the same body and
     * response types as startCall.
     */
    @POST("/117/src/initCall.php")
    fun startCallLegacy(
        @Body request: StartCallRequest
    ): Single<StartCallResponse>

    @POST("/117/src/getCallStatus.php")
    fun getCallStatusLegacy(
        @Body request: GetCallStatusRequest
    ): Single<GetCallStatusResponse>

    /**
     * The path starts with "/switchboard", which matches SelrofenRestService.SWITCHBOARD, not the
     * "/117/src" prefix most calls use.
     */
    @POST("/switchboard/message/send")
    fun uploadMessage(
        @Body request: SendMessageRequest
    ): Single<SendMessageResponse>

    /**
     * setUserProfile and getUserProfile take separate request types and are independent calls, and
     * this interface does not order a write before a read.
     */
    @POST("/117/src/setUserProfile.php")
    fun setUserProfile(@Body userProfileRequest: SetUserProfileRequest): Single<SetUserProfileResponse>

    @POST("/117/src/getUserProfile.php")
    fun getUserProfile(@Body userProfileRequest: GetUserProfileRequest): Single<GetUserProfileResponse>

    @POST("/117/src/getQuickResponses.php")
    fun getQuickResponses(@Body request: GetQuickResponsesRequest): Single<GetQuickResponsesResponse>

    /**
     * getUserInfo and getUserInfoV2 send the same GetUserInfoRequest body. Only the "/v2/" path
     * segment and the response model differ, so a field added to the request reaches both
     * endpoints.
     */
    @POST("/117/src/getUserInfo.php")
    fun getUserInfo(@Body request: GetUserInfoRequest): Single<GetUserInfoResponse>

    @POST("/117/src/v2/getUserInfo.php")
    fun getUserInfoV2(@Body request: GetUserInfoRequest): Single<GetUserInfoV2Response>

    @POST("/117/src/resetAccount.php")
    fun resetAccount(@Body resetAccountRequest: ResetAccountRequest): Single<ResetAccountResponse>

    /**
     * From here on, several method names differ from their server file names (terminateAccount to
     * doKill.php, checkAccount to userExists.php). To find a server endpoint, search by the path
     * string, not the Kotlin name.
     */
    @POST("/117/src/doKill.php")
    fun terminateAccount(@Body terminateAccountRequest: TerminateAccountRequest): Single<TerminateAccountResponse>

    @POST("/117/src/userExists.php")
    fun checkAccount(@Body request: CheckAccountRequest): Single<CheckAccountResponse>

    @POST("/117/src/pushNewDevice.php")
    fun pushNewDevice(@Body request: PushNewDeviceRequest): Single<PushNewDeviceResponse>

    @POST("/117/src/isEmailVerified.php")
    fun isEmailVerified(@Body request: IsEmailVerifiedRequest): Single<IsEmailVerifiedResponse>

    @POST("/117/src/inviteFreeUser.php")
    fun inviteProUsers(@Body inviteProUserRequest: InviteProUsersRequest): Single<InviteProUsersResponse>

    @POST("/117/src/newFreeUser.php")
    fun createProNetwork(@Body createProNetworkRequest: CreateProNetworkRequest): Single<CreateProNetworkResponse>

    @POST("/117/src/getNetworkConfig.php")
    fun getNetworkConfig(@Body request: GetNetworkConfigRequest): Single<GetNetworkConfigResponse>

    /**
     * The request and response types are the GetSelfDevices models even though the method is named
     * getSelfAcctInfo, so trace callers by type as well as by name.
     */
    @POST("/117/src/getSelfInfo.php")
    fun getSelfAcctInfo(@Body request: GetSelfDevicesRequest): Single<GetSelfDevicesResponse>

    @POST("/117/src/getNetworkInfo.php")
    fun getNetworkInfo(@Body request: GetNetworkInfoRequest): Single<GetNetworkInfoResponse>

    @POST("/117/src/getAdminConsoleToken.php")
    fun getAdminConsoleToken(@Body request: AdminConsoleTokenRequest): Single<AdminConsoleTokenResponse>

    /**
     * Fetching invites, accepting one and refusing one are three unrelated calls here, and nothing
     * in this interface requires getNetworkInvites to run before acceptNetworkInvite or
     * refuseNetworkInvites.
     */
    @POST("/117/src/getNetworkInvites.php")
    fun getNetworkInvites(@Body request: GetNetworkInvitesRequest): Single<GetNetworkInvitesResponse>

    /**
     * This takes and returns the OpenID Connect info models, whatever the SSO wording of the
     * method name.
     */
    @POST("/117/src/getOpenIdConnectInfo.php")
    fun getSSONetworkInfo(@Body getOpenIdConnectInfoRequest: GetOpenIDConnectInfoRequest): Single<GetOpenIDConnectInfoResponse>

    @POST("/117/src/refuseNetwork.php")
    fun refuseNetworkInvites(@Body refuseNetworkInviteRequest: RefuseNetworkInviteRequest): Single<RefuseNetworkInviteResponse>

    @POST("/117/src/joinNetwork.php")
    fun acceptNetworkInvite(@Body acceptNetworkInviteRequest: AcceptNetworkInviteRequest): Single<AcceptNetworkInviteResponse>

    @POST("/117/src/addDevice.php")
    fun addNewDevice(@Body addDeviceRequest: AddDeviceRequest): Single<AddDeviceResponse>

    @POST("/117/src/doSuspend.php")
    fun suspendDevice(@Body suspendDeviceRequest: SuspendDeviceRequest): Single<SuspendDeviceResponse>

    @POST("/117/src/getUserStatus.php")
    fun refreshUserStatus(@Body refreshUserStatusRequest: RefreshUserStatusRequest): Single<RefreshUserStatusResponse>

    /**
     * Downloads go to the "/117/src" prefix, while uploadMessage posts to "/switchboard", so the
     * two message directions reach different services.
     */
    @POST("/117/src/downloadMessage.php")
    fun downloadMessage(@Body request: DownloadMessageRequest): Single<DownloadMessageResponse>

    /**
     * The conversation backup pair maps to getGroupBackup.php and setGroupBackup.php, and the
     * contact pair below maps to getContacts.php and setContacts.php. Each get and each set has
     * its own request model.
     */
    @POST("/117/src/getGroupBackup.php")
    fun getConvoBackup(@Body getConvoBackupRequest: GetConvoBackupRequest): Single<GetConvoBackupResponse>

    @POST("/117/src/setGroupBackup.php")
    fun setConvoBackup(@Body setConvoBackupRequest: SetConvoBackupRequest): Single<SetConvoBackupResponse>

    @POST("/117/src/getContacts.php")
    fun getContactBackup(@Body getContactBackupRequest: GetContactBackupRequest): Single<GetContactBackupResponse>

    @POST("/117/src/setContacts.php")
    fun setContactBackup(@Body setContactBackupRequest: SetContactBackupRequest): Single<SetContactBackupResponse>

    /**
     * A Kotlin caller that omits the argument gets a fresh HeartbeatRequest() built from that
     * class's own defaults. Kotlin default arguments are not visible to Java, so Java callers have
     * to pass one explicitly.
     */
    @POST("/117/src/heartbeat.php")
    fun checkServerAvailability(@Body request: HeartbeatRequest = HeartbeatRequest()): Single<HeartbeatResponse>

    /**
     * The external ID calls map to linkExternalID.php, skipExternalId.php and
     * verifyUserRegistrationCode.php. Each is a separate request, with no ordering imposed here.
     */
    @POST("/117/src/linkExternalID.php")
    fun manageIDConnection(@Body manageIDConnectionRequest: ManageIDConnectionRequest): Single<ManageIDConnectionResponse>

    @POST("/117/src/skipExternalId.php")
    fun optOutIDConnect(@Body idConnectOptOutRequest: IDConnectOptOutRequest): Single<IDConnectOptOutResponse>

    @POST("/117/src/verifyUserRegistrationCode.php")
    fun confirmIDConnection(@Body confirmIDConnectionRequest: ConfirmIDConnectionRequest): Single<ConfirmIDConnectionResponse>

    /**
     * The SSO logout, reauth and provisioning calls below each have their own request and response
     * pair and share no state in this interface.
     */
    @POST("/117/src/doSSOLogout.php")
    fun doSSOLogout(@Body doSSOLogoutRequest: DoSSOLogoutRequest): Single<DoSSOLogoutResponse>

    @POST("/117/src/doSSOReauth.php")
    fun doSSOReauth(@Body doSSOReauthRequest: DoSSOReauthRequest): Single<DoSSOReauthResponse>

    @POST("/117/src/provisionSSOUser.php")
    fun provisionSSOUser(@Body provisionSSOUserRequest: ProvisionSSOUserRequest): Single<ProvisionSSOUserResponse>

    @POST("/117/src/atoUpdate.php")
    fun atoUpdate(@Body atoUpdateRequest: AtoUpdateRequest): Single<AtoUpdateResponse>

    @POST("/117/src/getXUsers.php")
    fun findContacts(@Body request: ContactFinderRequest): Single<ContactFinderResponse>

    /**
     * These two paths begin with "/directory", which matches SelrofenRestService.DIRECTORY.
     */
    @POST("/directory/index")
    fun directoryIndex(@Body directoryIndexRequest: DirectoryIndexRequest): Single<DirectoryIndexResponse>

    @POST("/directory/search")
    fun directorySearch(@Body directorySearchRequest: DirectorySearchRequest): Single<DirectorySearchResponse>

    /**
     * This call returns to the "/117/src" prefix. Declaration order has no effect on routing,
     * because each method carries its own full path.
     */
    @POST("/117/src/createAccount.php")
    fun createAccount(@Body createAccountRequest: CreateAccountRequest): Single<CreateAccountResponse>

    /**
     * Paths from here on use the "/api/v1" prefix, which matches SelrofenRestService.API_V1.
     */
    @POST("/api/v1/attestation/create")
    fun createAttestation(@Body createAttestationRequest: CreateAttestationRequest): Single<CreateAttestationResponse>

    @POST("/api/v1/attestation/get")
    fun getAttestation(@Body getAttestationRequest: GetAttestationRequest): Single<GetAttestationResponse>

    @POST("/api/v1/translation/credentials")
    fun getTranslationCredential(@Body getTranslationCredentialRequest: GetTranslationCredentialRequest): Single<GetTranslationCredentialResponse>

    /**
     * getRoomState and getUserRoomStates are decoded into different models: a single room state
     * comes back as GetRoomStateResponse, and the per-user rooms use the RoomStateBackup pair.
     */
    @POST("/api/v1/room/get")
    fun getRoomState(@Body request: GetRoomStateRequest): Single<GetRoomStateResponse>

    @POST("/api/v1/user/rooms")
    fun getUserRoomStates(@Body getRoomStateBackupRequest: GetRoomStateBackupRequest): Single<GetRoomStateBackupResponse>

    /**
     * This region lookup is a POST with a body under "/api/v1/user-region". It is unrelated to the
     * GET with a query in getRegionCodeURL and uses its own models.
     */
    @POST("/api/v1/user-region")
    fun lookupUserRegion(@Body userRegionLookupRequest: UserRegionLookupRequest): Single<UserRegionLookupResponse>
}
