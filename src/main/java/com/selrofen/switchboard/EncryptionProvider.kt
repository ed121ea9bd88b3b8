package com.selrofen.switchboard

/**
 * Wraps every payload, so decrypt must invert encrypt for the serialized SwitchboardMessage to
 * parse on the other side.
 */
interface EncryptionProvider {
    /**
     * This method is invoked when encrypted data is received from the Switchboard service.
     * Decrypted data must be the serialized `SwitchboardMessage` object.
     *
     * @param data - Data to be decrypted
     * @return Decrypted data
     */
    fun decrypt(data: ByteArray): ByteArray

    /**
     * This method is invoked when data is to be sent to the Switchboard service.
     * Encrypted data must be the serialized `SwitchboardMessage` object.
     *
     * @param data - Data to be encrypted
     * @return Encrypted data to be sent
     */
    fun encrypt(data: ByteArray): ByteArray
}
