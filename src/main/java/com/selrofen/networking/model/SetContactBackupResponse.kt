package com.selrofen.networking.model

/**
 * Extends SelrofenPlaintextResponse rather than taking an API code.
 */
class SetContactBackupResponse : SelrofenPlaintextResponse()
