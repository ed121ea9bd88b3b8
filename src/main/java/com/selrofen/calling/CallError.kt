package com.selrofen.calling

/**
 * Outcome of a join attempt or the reason a call ended; NO_ERROR marks success.
 */
enum class CallError {
    NO_ERROR,
    UNSUPPORTED,
    NETWORK_ERROR,
    USER_ON_CALL,
    USER_ON_PHONE_CALL,
    USER_ON_VOIP_CALL,
    PREVIOUS_CALL_ENDING,
    MISSING_EVENTID,
    MISSING_HOST,
    MISSING_USERNAME,
    MISSING_NETWORK_CODE,
    SSO_REAUTH,
    MISSED_CALL,
    CALL_NOT_ACTIVE,
    MAX_USERS_JOINED,
    MAX_DEVICES_JOINED,
    JOINED_FROM_OTHER_DEVICE,
    SERVER_SHUTTING_DOWN,
    UNKNOWN_ERROR
}
