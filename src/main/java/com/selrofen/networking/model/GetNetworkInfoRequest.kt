/*
 * Network info request that sends only what SelrofenSessionRequest carries.
 */
package com.selrofen.networking.model

class GetNetworkInfoRequest : SelrofenSessionRequest()
