/*
 * Logout response that only passes its API code to SelrofenResponse.
 */
package com.selrofen.networking.model

class DoSSOLogoutResponse(apiCode: Int) : SelrofenResponse(apiCode)
