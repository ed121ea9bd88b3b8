/*
 * Completed SSO login: a username and an access token, with optional refresh and ID tokens.
 */
package com.selrofen.registration

data class SSOLoginResponse(val username: String, val accessToken: String, val refreshToken: String?, val idToken: String?)
