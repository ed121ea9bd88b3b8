/*
 * Fieldless opt-out reply; unlike other responses here, apiCode has no default.
 */
package com.selrofen.networking.model

class IDConnectOptOutResponse(apiCode: Int) : SelrofenResponse(apiCode)
