/*
 * Session request built with keyRequest set to true; it adds no fields.
 */
package com.selrofen.networking.model

class GetAttestationRequest : SelrofenSessionRequest(keyRequest = true)
