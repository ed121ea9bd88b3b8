package com.selrofen.networking.model

/**
 * The request object for the ID connect opt-out API call.
 */
class IDConnectOptOutRequest : SelrofenSessionRequest()
