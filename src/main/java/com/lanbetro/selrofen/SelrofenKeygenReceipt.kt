package com.lanbetro.selrofen

/**
 * This class contains the output of key generation
 * @param generatedKeys Keys that were generated
 * @param serverJson The encrypted, base64 encoded server json which can be uploaded
 * @param lastApid The most recently generated key identifier
 * @param includesFallback True if a fallback was added during key gen
 */
data class SelrofenKeygenReceipt(
        val generatedKeys: Array<SelrofenKeyPair>,
        val serverJson: String,
        val lastApid: Long,
        val includesFallback: Boolean
)
