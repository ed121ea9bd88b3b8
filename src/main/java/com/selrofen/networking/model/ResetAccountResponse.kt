package com.selrofen.networking.model

/**
 * Carries only the API code passed to SelrofenResponse; no response fields are parsed here.
 */
class ResetAccountResponse(apiCode: Int) : SelrofenResponse(apiCode)
