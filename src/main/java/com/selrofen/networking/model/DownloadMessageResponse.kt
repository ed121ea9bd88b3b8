package com.selrofen.networking.model

/**
 * Declares no fields; the payload is handled by SelrofenPlaintextResponse.
 */
class DownloadMessageResponse : SelrofenPlaintextResponse()
