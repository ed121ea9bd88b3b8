package com.selrofen.networking.model

/**
 * Carries no fields of its own; the body comes from SelrofenSessionRequest.
 */
class DoSSOReauthRequest : SelrofenSessionRequest()
