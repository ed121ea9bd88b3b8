package com.selrofen.networking.model

/**
 * Carries only the API code given to SelrofenResponse; no body fields.
 */
class CreateAccountResponse (apiCode: Int): SelrofenResponse(apiCode)
