package com.selrofen.networking.model

/**
 * The response object for the invite pro users API call.
 */
class InviteProUsersResponse(
    val invitedUsers: List<InvitedUser> = listOf(),
    apiCode: Int = 0
) : SelrofenResponse(apiCode)
