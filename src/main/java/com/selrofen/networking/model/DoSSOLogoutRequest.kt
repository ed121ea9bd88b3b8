package com.selrofen.networking.model

/**
 * Carries no fields of its own; the body is whatever SelrofenSessionRequest serializes.
 */
class DoSSOLogoutRequest : SelrofenSessionRequest()
