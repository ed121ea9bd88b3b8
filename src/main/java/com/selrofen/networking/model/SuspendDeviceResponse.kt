package com.selrofen.networking.model

/**
 * Holds nothing beyond the apiCode handed to SelrofenResponse.
 */
class SuspendDeviceResponse(
    apiCode: Int
) : SelrofenResponse(apiCode)
