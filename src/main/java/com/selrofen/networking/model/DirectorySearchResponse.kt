/*
 * Carries the found users and passes apiCode, 0 by default, up to SelrofenResponse.
 */
package com.selrofen.networking.model

class DirectorySearchResponse(
    val users: List<DirectoryUser> = emptyList(),
    apiCode: Int = 0): SelrofenResponse(apiCode)
