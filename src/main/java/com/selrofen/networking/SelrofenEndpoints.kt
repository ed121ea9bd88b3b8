/*
 * Holds the relative paths of the Selrofen API as string constants, grouped by server root, plus
 * two lookups that map a reflected type or a full URL back to a SelrofenRestEndpoint entry. Every
 * path starts with a slash and has no host, so callers must join it to a base URL. Both lookups
 * walk SelrofenRestEndpoint.values() in declaration order and read each entry's endpoint,
 * requestClass and responseClass.
 */
package com.selrofen.networking

import java.lang.reflect.Type

/*
 *  Declare all the endpoints for the Selrofen API. DO NOT DECLARE FULL URLS!
 */

const val ENDPOINT_GET_CONFIG_DETAILS = "{path}"

/**
 * The /117/src constants are PHP scripts under the root held in PATH_MESSAGING, while the newer
 * groups below use /api, /api/v1, /switchboard, /admin-api or /directory.
 */
const val ENDPOINT_CONFIRM_ID_CONNECTION = "/117/src/verifyUserRegistrationCode.php"
const val ENDPOINT_CONTACT_FINDER = "/117/src/getXUsers.php"
const val ENDPOINT_GET_OPEN_ID_CONNECT_INFO = "/117/src/getOpenIdConnectInfo.php"
const val ENDPOINT_ACCEPT_NETWORK_INVITE = "/117/src/joinNetwork.php"
const val ENDPOINT_REFUSE_NETWORK_INVITE = "/117/src/refuseNetwork.php"
const val ENDPOINT_DOWNLOAD_MESSAGE = "/117/src/downloadMessage.php"
const val ENDPOINT_PROVISION_SSO_USER = "/117/src/provisionSSOUser.php"
const val ENDPOINT_SSO_LOGOUT = "/117/src/doSSOLogout.php"
const val ENDPOINT_CHIME_REGISTER_PROFILE = "/api/v1/chime/register-profile"

// Switchboard
const val ENDPOINT_MESSAGE_UPLOAD = "/switchboard/message/send"
/**
 * This sits under the Switchboard heading but uses the /117/src messaging root, like
 * ENDPOINT_SSO_LOGOUT.
 */
const val ENDPOINT_SSO_REAUTH = "/117/src/doSSOReauth.php"

// App config
const val ENDPOINT_GET_APP_CONFIG = "/admin-api/client-management/config"

// Translation credentials and room state
const val ENDPOINT_GET_TRANSLATION_CREDENTIAL = "/api/v1/translation/credentials"
const val ENDPOINT_GET_ROOM_STATE = "/api/v1/room/get"

// Selrofen Directory
const val ENDPOINT_DIRECTORY_INDEX = "/directory/index"
const val ENDPOINT_DIRECTORY_SEARCH = "/directory/search"

// Switchboard Calling
const val ENDPOINT_START_CALL = "/api/call/start"
const val ENDPOINT_GET_CALL_STATUS = "/api/call/status"
/**
 * The legacy start and status calls go through the messaging PHP root, while the pair above uses
 * the /api root; both pairs are declared side by side.
 */
const val ENDPOINT_START_CALL_LEGACY = "/117/src/initCall.php"
const val ENDPOINT_GET_CALL_STATUS_LEGACY = "/117/src/getCallStatus.php"

// Attestation
const val ENDPOINT_CREATE_ATTESTATION = "/api/v1/attestation/create"
const val ENDPOINT_GET_ATTESTATION = "/api/v1/attestation/get"

// Region
const val ENDPOINT_GET_REGION_CODE_URL = "/api/v1/region-code"
const val ENDPOINT_USER_REGION_LOOKUP = "/api/v1/user-region"

const val ENDPOINT_V2_GET_USER_INFO = "/117/src/v2/getUserInfo.php"

// Path roots
private const val MESSAGING_API_VERSION = 117
/**
 * These are the roots that the endpoint constants begin with, but each constant repeats the root
 * text rather than joining these values, so editing a root here changes no endpoint.
 */
const val PATH_SWITCHBOARD =            "/switchboard"
const val PATH_FILE_SHARE =             "/files"
const val PATH_CLIENT_MANAGEMENT =      "/admin-api/client-management"
const val PATH_API =                    "/api"
const val PATH_API_V1 =                 "/api/v1"
const val PATH_PUSH_DEVICE =            "/push-device"
/**
 * The literal 117 equals MESSAGING_API_VERSION but is not built from it, so changing that version
 * leaves this root and every /117/src endpoint unchanged.
 */
const val PATH_MESSAGING =              "/117/src"
const val PATH_DIRECTORY =              "/directory"

const val ENDPOINT_MANAGE_ID_CONNECTION = "/117/src/linkExternalID.php"
const val ENDPOINT_ID_CONNECT_OPT_OUT = "/117/src/skipExternalId.php"


const val ENDPOINT_GET_USER_INFO = "/117/src/getUserInfo.php"
const val ENDPOINT_IS_EMAIL_VERIFIED = "/117/src/isEmailVerified.php"

const val ENDPOINT_GET_NETWORK_INVITES = "/117/src/getNetworkInvites.php"
const val ENDPOINT_GET_NETWORK_CONFIG = "/117/src/getNetworkConfig.php"
const val ENDPOINT_GET_NETWORK_INFO = "/117/src/getNetworkInfo.php"
const val ENDPOINT_HEARTBEAT = "/117/src/heartbeat.php"

const val ENDPOINT_CHECK_ACCOUNT = "/117/src/userExists.php"
const val ENDPOINT_CREATE_ACCOUNT = "/117/src/createAccount.php"
const val ENDPOINT_CREATE_PRO_ACCOUNT = "/117/src/newFreeUser.php"
const val ENDPOINT_TERMINATE_ACCOUNT = "/117/src/doKill.php"
const val ENDPOINT_RESET_ACCOUNT = "/117/src/resetAccount.php"

const val ENDPOINT_REFRESH_USER_STATUS = "/117/src/getUserStatus.php"
const val ENDPOINT_SET_USER_PROFILE = "/117/src/setUserProfile.php"
const val ENDPOINT_ADD_DEVICE = "/117/src/addDevice.php"
const val ENDPOINT_GET_SELF_DEVICES = "/117/src/getSelfInfo.php"
const val ENDPOINT_PUSH_NEW_DEVICE = "/117/src/pushNewDevice.php"
const val ENDPOINT_SUSPEND_DEVICE = "/117/src/doSuspend.php"
const val ENDPOINT_GET_QUICK_RESPONSES = "/117/src/getQuickResponses.php"
const val ENDPOINT_GET_USER_PROFILE = "/117/src/getUserProfile.php"

const val ENDPOINT_GET_CONVO_BACKUP = "/117/src/getGroupBackup.php"
const val ENDPOINT_SET_CONVO_BACKUP = "/117/src/setGroupBackup.php"
const val ENDPOINT_GET_CONTACT_BACKUP = "/117/src/getContacts.php"
const val ENDPOINT_SET_CONTACT_BACKUP = "/117/src/setContacts.php"

/**
 * The room backup is served from /api/v1, unlike the group and contact backups above, which are
 * PHP scripts.
 */
const val ENDPOINT_GET_ROOM_STATE_BACKUP =  "/api/v1/user/rooms"

const val ENDPOINT_ATO_UPDATE = "/117/src/atoUpdate.php"
const val ENDPOINT_GET_ADMIN_CONSOLE_TOKEN = "/117/src/getAdminConsoleToken.php"
const val ENDPOINT_INVITE_PRO_USER = "/117/src/inviteFreeUser.php"


fun Type.toSelrofenRestEndpoint(): SelrofenRestEndpoint {
    // For a Class, toString() reads like "class a.b.Req", so split(" ")[1] leaves "a.b.Req" to
    // compare with each entry's request and response class names. first throws
    // NoSuchElementException when no entry matches, so the Type must belong to a declared
    // endpoint.
    return SelrofenRestEndpoint.values().first {
        toString().split(" ")[1].let {request ->
            request == it.requestClass || request == it.responseClass
        }
    }
}

/**
 * Suffix match against each endpoint path, so query strings or trailing slashes prevent a match
 * and give null. When several paths share a suffix, declaration order in SelrofenRestEndpoint decides
 * which wins.
 */
fun String.urlToSelrofenRestEndpoint(): SelrofenRestEndpoint? {
    return SelrofenRestEndpoint.values().find { endpoint ->
        this.endsWith(endpoint.endpoint)
    }
}
