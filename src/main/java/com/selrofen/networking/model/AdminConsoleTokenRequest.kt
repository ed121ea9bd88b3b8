package com.selrofen.networking.model

/**
 * Used to request an admin console token from the core server.
 */
class AdminConsoleTokenRequest : SelrofenSessionRequest()
