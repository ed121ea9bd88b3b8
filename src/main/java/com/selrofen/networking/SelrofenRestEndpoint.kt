/*
 * Maps each API call to three strings: the path constant it posts to and the fully qualified
 * names, from Class.name, of its request and response bodies, such as
 * com.selrofen.networking.model.StartCallRequest for START_CALL. Since the names come from class
 * literals, renaming or moving a model class updates them at compile time. Because lookups go by
 * those names and take the first match, the order of entries is part of their behavior: an entry
 * placed above another that shares one of its classes takes over every lookup for that class.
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
import com.selrofen.networking.model.GetAppConfigRequest
import com.selrofen.networking.model.GetAppConfigResponse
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

/**
 * The REST endpoints of the Selrofen API: the path each SelrofenRestAPI (or SelrofenConfigAPI) method posts to,
 * with the names of the classes it sends and receives. The converters find an endpoint from the body type
 * (toSelrofenRestEndpoint), so every request and response type the API uses is listed here; where two paths
 * share a type, the one declared first wins.
 */
enum class SelrofenRestEndpoint(val endpoint: String, val requestClass: String, val responseClass: String) {
    /**
     * The request class is left empty; only the response class, GetRegionCodeUrlResponse, names a
     * type here.
     */
    GET_REGION_CODE_URL(ENDPOINT_GET_REGION_CODE_URL, "", GetRegionCodeUrlResponse::class.java.name),
    /**
     * The entry and its path constant put the words in different orders, REGISTER_CHIME_PROFILE
     * against ENDPOINT_CHIME_REGISTER_PROFILE, which matters when searching for either.
     */
    REGISTER_CHIME_PROFILE(ENDPOINT_CHIME_REGISTER_PROFILE, RegisterChimeProfileRequest::class.java.name, RegisterChimeProfileResponse::class.java.name),
    /**
     * Shares StartCallRequest and StartCallResponse with START_CALL_LEGACY below; being declared
     * first, this entry is the one found for those types.
     */
    START_CALL(ENDPOINT_START_CALL, StartCallRequest::class.java.name, StartCallResponse::class.java.name),
    /**
     * Shares both classes with GET_CALL_STATUS_LEGACY; declared first, so it is the one found for
     * GetCallStatusRequest and GetCallStatusResponse.
     */
    GET_CALL_STATUS(ENDPOINT_GET_CALL_STATUS, GetCallStatusRequest::class.java.name, GetCallStatusResponse::class.java.name),
    /**
     * Every class it names is already claimed by START_CALL above, so a type lookup never reaches
     * this entry while that order holds; swapping the two would send every StartCallRequest here.
     */
    START_CALL_LEGACY(ENDPOINT_START_CALL_LEGACY, StartCallRequest::class.java.name, StartCallResponse::class.java.name),
    /**
     * Likewise shadowed by GET_CALL_STATUS for both of its classes.
     */
    GET_CALL_STATUS_LEGACY(ENDPOINT_GET_CALL_STATUS_LEGACY, GetCallStatusRequest::class.java.name, GetCallStatusResponse::class.java.name),
    /**
     * The entry says upload, its classes say send, and its path constant is
     * ENDPOINT_MESSAGE_UPLOAD.
     */
    UPLOAD_MESSAGE(ENDPOINT_MESSAGE_UPLOAD, SendMessageRequest::class.java.name, SendMessageResponse::class.java.name),
    SET_USER_PROFILE(ENDPOINT_SET_USER_PROFILE, SetUserProfileRequest::class.java.name, SetUserProfileResponse::class.java.name),
    GET_USER_PROFILE(ENDPOINT_GET_USER_PROFILE, GetUserProfileRequest::class.java.name, GetUserProfileResponse::class.java.name),
    GET_QUICK_RESPONSES(ENDPOINT_GET_QUICK_RESPONSES, GetQuickResponsesRequest::class.java.name, GetQuickResponsesResponse::class.java.name),
    /**
     * Shares GetUserInfoRequest with GET_USER_V2_INFO; a lookup by that request type resolves
     * here, while the two differ in their response class.
     */
    GET_USER_INFO(ENDPOINT_GET_USER_INFO, GetUserInfoRequest::class.java.name, GetUserInfoResponse::class.java.name),
    /**
     * Told apart from GET_USER_INFO only by GetUserInfoV2Response; a lookup by the request type
     * never lands here.
     */
    GET_USER_V2_INFO(ENDPOINT_V2_GET_USER_INFO, GetUserInfoRequest::class.java.name, GetUserInfoV2Response::class.java.name),
    RESET_ACCOUNT(ENDPOINT_RESET_ACCOUNT, ResetAccountRequest::class.java.name, ResetAccountResponse::class.java.name),
    TERMINATE_ACCOUNT(ENDPOINT_TERMINATE_ACCOUNT, TerminateAccountRequest::class.java.name, TerminateAccountResponse::class.java.name),
    CHECK_ACCOUNT(ENDPOINT_CHECK_ACCOUNT, CheckAccountRequest::class.java.name, CheckAccountResponse::class.java.name),
    PUSH_NEW_DEVICE(ENDPOINT_PUSH_NEW_DEVICE, PushNewDeviceRequest::class.java.name, PushNewDeviceResponse::class.java.name),
    IS_EMAIL_VERIFIED(ENDPOINT_IS_EMAIL_VERIFIED, IsEmailVerifiedRequest::class.java.name, IsEmailVerifiedResponse::class.java.name),
    /**
     * The entry is plural, the path constant singular: ENDPOINT_INVITE_PRO_USER.
     */
    INVITE_PRO_USERS(ENDPOINT_INVITE_PRO_USER, InviteProUsersRequest::class.java.name, InviteProUsersResponse::class.java.name),
    /**
     * The path constant names an account, ENDPOINT_CREATE_PRO_ACCOUNT, while the entry and its
     * classes name a network.
     */
    CREATE_PRO_NETWORK(ENDPOINT_CREATE_PRO_ACCOUNT, CreateProNetworkRequest::class.java.name, CreateProNetworkResponse::class.java.name),
    GET_NETWORK_CONFIG(ENDPOINT_GET_NETWORK_CONFIG, GetNetworkConfigRequest::class.java.name, GetNetworkConfigResponse::class.java.name),
    GET_SELF_DEVICES(ENDPOINT_GET_SELF_DEVICES, GetSelfDevicesRequest::class.java.name, GetSelfDevicesResponse::class.java.name),
    GET_NETWORK_INFO(ENDPOINT_GET_NETWORK_INFO, GetNetworkInfoRequest::class.java.name, GetNetworkInfoResponse::class.java.name),
    /**
     * The entry starts with GET_, but its classes are AdminConsoleToken types with no Get prefix.
     */
    GET_ADMIN_CONSOLE_TOKEN(ENDPOINT_GET_ADMIN_CONSOLE_TOKEN, AdminConsoleTokenRequest::class.java.name, AdminConsoleTokenResponse::class.java.name),
    GET_NETWORK_INVITES(ENDPOINT_GET_NETWORK_INVITES, GetNetworkInvitesRequest::class.java.name, GetNetworkInvitesResponse::class.java.name),
    GET_OPEN_ID_CONNECT_INFO(ENDPOINT_GET_OPEN_ID_CONNECT_INFO, GetOpenIDConnectInfoRequest::class.java.name, GetOpenIDConnectInfoResponse::class.java.name),
    REFUSE_NETWORK_INVITE(ENDPOINT_REFUSE_NETWORK_INVITE, RefuseNetworkInviteRequest::class.java.name, RefuseNetworkInviteResponse::class.java.name),
    ACCEPT_NETWORK_INVITE(ENDPOINT_ACCEPT_NETWORK_INVITE, AcceptNetworkInviteRequest::class.java.name, AcceptNetworkInviteResponse::class.java.name),
    ADD_DEVICE(ENDPOINT_ADD_DEVICE, AddDeviceRequest::class.java.name, AddDeviceResponse::class.java.name),
    SUSPEND_DEVICE(ENDPOINT_SUSPEND_DEVICE, SuspendDeviceRequest::class.java.name, SuspendDeviceResponse::class.java.name),
    REFRESH_USER_STATUS(ENDPOINT_REFRESH_USER_STATUS, RefreshUserStatusRequest::class.java.name, RefreshUserStatusResponse::class.java.name),
    DOWNLOAD_MESSAGE(ENDPOINT_DOWNLOAD_MESSAGE, DownloadMessageRequest::class.java.name, DownloadMessageResponse::class.java.name),
    /**
     * The four backup entries end in _REQUEST, yet each also names its response class.
     */
    GET_CONVO_BACKUP_REQUEST(ENDPOINT_GET_CONVO_BACKUP, GetConvoBackupRequest::class.java.name, GetConvoBackupResponse::class.java.name),
    SET_CONVO_BACKUP_REQUEST(ENDPOINT_SET_CONVO_BACKUP, SetConvoBackupRequest::class.java.name, SetConvoBackupResponse::class.java.name),
    GET_CONTACT_BACKUP_REQUEST(ENDPOINT_GET_CONTACT_BACKUP, GetContactBackupRequest::class.java.name, GetContactBackupResponse::class.java.name),
    SET_CONTACT_BACKUP_REQUEST(ENDPOINT_SET_CONTACT_BACKUP, SetContactBackupRequest::class.java.name, SetContactBackupResponse::class.java.name),
    /**
     * Three spellings for one call: entry CHECK_HEARTBEAT, path ENDPOINT_HEARTBEAT, classes
     * HeartbeatRequest and HeartbeatResponse.
     */
    CHECK_HEARTBEAT(ENDPOINT_HEARTBEAT, HeartbeatRequest::class.java.name, HeartbeatResponse::class.java.name),
    /**
     * The entry says EXTERNAL_ID while its path constant and classes say only ID;
     * CONFIRM_EXTERNAL_ID_CONNECTION below follows the same pattern.
     */
    MANAGE_EXTERNAL_ID_CONNECTION(ENDPOINT_MANAGE_ID_CONNECTION, ManageIDConnectionRequest::class.java.name, ManageIDConnectionResponse::class.java.name),
    ID_CONNECT_OPT_OUT(ENDPOINT_ID_CONNECT_OPT_OUT, IDConnectOptOutRequest::class.java.name, IDConnectOptOutResponse::class.java.name),
    CONFIRM_EXTERNAL_ID_CONNECTION(ENDPOINT_CONFIRM_ID_CONNECTION, ConfirmIDConnectionRequest::class.java.name, ConfirmIDConnectionResponse::class.java.name),
    /**
     * The SSO logout and reauth entries start with DO_, which their path constants drop:
     * ENDPOINT_SSO_LOGOUT and ENDPOINT_SSO_REAUTH.
     */
    DO_SSO_LOGOUT(ENDPOINT_SSO_LOGOUT, DoSSOLogoutRequest::class.java.name, DoSSOLogoutResponse::class.java.name),
    DO_SSO_REAUTH(ENDPOINT_SSO_REAUTH, DoSSOReauthRequest::class.java.name, DoSSOReauthResponse::class.java.name),
    PROVISION_SSO_USER(ENDPOINT_PROVISION_SSO_USER, ProvisionSSOUserRequest::class.java.name, ProvisionSSOUserResponse::class.java.name),
    ATO_UPDATE(ENDPOINT_ATO_UPDATE, AtoUpdateRequest::class.java.name, AtoUpdateResponse::class.java.name),
    CONTACT_FINDER(ENDPOINT_CONTACT_FINDER, ContactFinderRequest::class.java.name, ContactFinderResponse::class.java.name),
    DIRECTORY_INDEX(ENDPOINT_DIRECTORY_INDEX, DirectoryIndexRequest::class.java.name, DirectoryIndexResponse::class.java.name),
    DIRECTORY_SEARCH(ENDPOINT_DIRECTORY_SEARCH, DirectorySearchRequest::class.java.name, DirectorySearchResponse::class.java.name),
    CREATE_ACCOUNT(ENDPOINT_CREATE_ACCOUNT, CreateAccountRequest::class.java.name, CreateAccountResponse::class.java.name),
    CREATE_ATTESTATION(ENDPOINT_CREATE_ATTESTATION, CreateAttestationRequest::class.java.name, CreateAttestationResponse::class.java.name),
    GET_ATTESTATION(ENDPOINT_GET_ATTESTATION, GetAttestationRequest::class.java.name, GetAttestationResponse::class.java.name),
    GET_TRANSLATION_CREDENTIAL(ENDPOINT_GET_TRANSLATION_CREDENTIAL, GetTranslationCredentialRequest::class.java.name, GetTranslationCredentialResponse::class.java.name),
    /**
     * Room state and its backup use different classes, so their order relative to each other does
     * not change any lookup.
     */
    GET_ROOM_STATE(ENDPOINT_GET_ROOM_STATE, GetRoomStateRequest::class.java.name, GetRoomStateResponse::class.java.name),
    GET_ROOM_STATE_BACKUP(ENDPOINT_GET_ROOM_STATE_BACKUP, GetRoomStateBackupRequest::class.java.name, GetRoomStateBackupResponse::class.java.name),
    USER_REGION_LOOKUP(ENDPOINT_USER_REGION_LOOKUP, UserRegionLookupRequest::class.java.name, UserRegionLookupResponse::class.java.name),
    /**
     * The semicolon ends the entry list; a new entry added here must go before it and only wins
     * lookups for classes that no earlier entry names.
     */
    GET_APP_CONFIG(ENDPOINT_GET_APP_CONFIG, GetAppConfigRequest::class.java.name, GetAppConfigResponse::class.java.name);
}
