package com.selrofen.networking.model

/**
 * Result is only the apiCode passed up to SelrofenResponse.
 */
class TerminateAccountResponse(
    apiCode: Int
) : SelrofenResponse(apiCode)
