package com.selrofen.networking.model

/**
 * Carries only the API code passed to SelrofenResponse.
 */
class SendMessageResponse(apiCode: Int) : SelrofenResponse(apiCode)
