package com.selrofen.networking.model

/**
 * Register Chime Profile
 */
class RegisterChimeProfileRequest : SelrofenSessionRequest() {
}
