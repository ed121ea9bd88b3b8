package com.selrofen.networking.model

/**
 * Passes null to SelrofenPlaintextResponse and declares no fields of its own.
 */
class GetContactBackupResponse : SelrofenPlaintextResponse()
