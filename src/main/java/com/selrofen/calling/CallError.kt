/*
 * Defines the outcome codes for starting or keeping a call. It also maps three kinds of
 * server-side reasons onto these codes: raw reason strings, API error codes and protocol bye
 * reasons.
 */
@file:JvmName("CallErrorKt")

package com.selrofen.calling

import com.quavaria.spin.api.ApiError
import com.quavaria.spin.api.popcorn.protocol.Protocol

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

/**
 * Matching is exact and case-sensitive. For example, "shutting_down" gives SERVER_SHUTTING_DOWN,
 * while any unlisted string gives UNKNOWN_ERROR.
 */
fun String.toCallError(): CallError {
    return when (this) {
        "eventId_mismatch" -> CallError.CALL_NOT_ACTIVE
        "shutting_down" -> CallError.SERVER_SHUTTING_DOWN
        "maximum_users_in_room" -> CallError.MAX_USERS_JOINED
        "maximum_device_per_user" -> CallError.MAX_DEVICES_JOINED
        "bye_new_device_joined" -> CallError.JOINED_FROM_OTHER_DEVICE
        else -> CallError.UNKNOWN_ERROR
    }
}

/**
 * Only four API codes have a specific mapping; every other code becomes UNKNOWN_ERROR.
 */
fun ApiError.Code.toCallError(): CallError {
    return when (this) {
        ApiError.Code.MEETING_NOT_FOUND -> CallError.CALL_NOT_ACTIVE
        ApiError.Code.MAXIMUM_USERS_IN_ROOM -> CallError.MAX_USERS_JOINED
        ApiError.Code.MAXIMUM_DEVICE_PER_USER -> CallError.MAX_DEVICES_JOINED
        ApiError.Code.SHUTTING_DOWN -> CallError.SERVER_SHUTTING_DOWN
        else -> CallError.UNKNOWN_ERROR
    }
}

// BYE_NEW_DEVICE_JOINED means the same user joined the calling room from another device
fun Protocol.ByeReason.toCallError(): CallError {
    // This agrees with the string mapping, where "bye_new_device_joined" also yields
    // JOINED_FROM_OTHER_DEVICE.
    return when (this) {
        Protocol.ByeReason.BYE_NEW_DEVICE_JOINED -> CallError.JOINED_FROM_OTHER_DEVICE
        else -> CallError.UNKNOWN_ERROR
    }
}
