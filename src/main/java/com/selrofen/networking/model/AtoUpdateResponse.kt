package com.selrofen.networking.model

/**
 * Response from the server for adding a new device for the specified user
 */
class AtoUpdateResponse(apiCode: Int) : SelrofenResponse(apiCode)
