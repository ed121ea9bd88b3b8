/*
 * Session request that adds no fields beyond those of SelrofenSessionRequest.
 */
package com.selrofen.networking.model

class GetSelfDevicesRequest : SelrofenSessionRequest()
