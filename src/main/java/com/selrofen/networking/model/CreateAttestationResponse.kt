package com.selrofen.networking.model

/**
 * Adds no fields; success or failure comes from SelrofenResponse.
 */
class CreateAttestationResponse : SelrofenResponse()
