/*
 * Holds the looked-up users, empty by default, and passes the API code to the base response.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose

class GetUserInfoResponse(
    @Expose
    val users: List<GetUserInfoUser> = emptyList(),

    apiCode: Int = 0
) : SelrofenResponse(apiCode)
