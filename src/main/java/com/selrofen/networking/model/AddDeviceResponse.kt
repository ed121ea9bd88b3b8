package com.selrofen.networking.model

/**
 * Response from the server for adding a new device for the specified user to the ATO mechanism on
 * the server
 */
class AddDeviceResponse(apiCode: Int) : SelrofenResponse(apiCode)
