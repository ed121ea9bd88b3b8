package com.lanbetro.selrofen

/**
 * @property identifier Identifier of key pair.
 * @property expiration Time when keys expire, or 0 if they don't expire.
 * @property fallback Indicates whether this key pair is a fallback key.
 * @property publicKeyEncrypted Encrypted public key.
 * @property privateKeyEncrypted Encrypted private key.
 *
 */
data class SelrofenKeyPair(var identifier: Long = -1,
                        var expiration: Long = 0,
                        var fallback: Boolean = false,
                        var publicKeyEncrypted: ByteArray? = null,
                        var privateKeyEncrypted: ByteArray? = null)
{
    /**
     * Takes the same values in a different parameter order, and expiration stays 0.
     */
    @Suppress("UNUSED")
    constructor(fallback: Boolean,
                identifier: Long,
                privateKeyEncrypted: ByteArray?,
                publicKeyEncrypted: ByteArray?)
        : this(identifier = identifier, expiration = 0,
            fallback = fallback,
            privateKeyEncrypted = privateKeyEncrypted,
            publicKeyEncrypted = publicKeyEncrypted)

    /**
     * Indicates whether this key pair has expired, i.e. has an expiration timestamp set.
     */
    val isExpired: Boolean
        get() = this.expiration > 0

    /**
     * Leaves out the key bytes.
     */
    override fun toString() = "SelrofenKeyPair(identifier=$identifier, expiration=$expiration, fallback=$fallback)"

    /**
     * Only identifier is compared, so pairs holding different keys but the same identifier are
     * equal; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SelrofenKeyPair) {
            return false
        }
        return this.identifier == other.identifier
    }

    override fun hashCode() = identifier.hashCode()
}
