package com.selrofen.networking.model

/**
 * Carries only the apiCode passed to SelrofenResponse; no other fields are read.
 */
class SetUserProfileResponse(
    apiCode: Int
) : SelrofenResponse(apiCode)
