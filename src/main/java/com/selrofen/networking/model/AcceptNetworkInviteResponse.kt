package com.selrofen.networking.model

/** Accept Network response from the core server. */
class AcceptNetworkInviteResponse(apiCode: Int) : SelrofenResponse(apiCode)
