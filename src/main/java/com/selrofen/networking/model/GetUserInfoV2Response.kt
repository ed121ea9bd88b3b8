package com.selrofen.networking.model

import com.google.gson.annotations.Expose

/**
 * The response object for the user info (v2) API.
 */
class GetUserInfoV2Response(
    @Expose
    val users: List<GetUserInfoUserV2> = listOf(),
    apiCode: Int = 0
) : SelrofenResponse(apiCode) {

}
