/*
 * Chooses a cipher context, registration or session, for each SelrofenRestEndpoint. cipher,
 * getJsonID and decipher each map an endpoint to either the registration or the session form, and
 * any endpoint not listed falls through to session. Implementers supply only the four cipher
 * primitives and the two ID getters; the endpoint routing is shared.
 */
package com.selrofen.networking

interface NetworkCipher {
    fun cipherSession(plainText: String): String
    fun cipherRegistration(plainText: String): String

    /**
     * Example: CREATE_ACCOUNT goes to cipherRegistration, and an unlisted endpoint goes to
     * cipherSession. A new registration endpoint must be added to all three whens, or it silently
     * takes the session path.
     */
    fun cipher(endpoint: SelrofenRestEndpoint, plainText: String) = when (endpoint) {
        // This endpoint and CHECK_HEARTBEAT skip ciphering, and decipher passes their responses
        // through unchanged in the same way.
        SelrofenRestEndpoint.GET_REGION_CODE_URL -> plainText
        SelrofenRestEndpoint.PROVISION_SSO_USER -> cipherRegistration(plainText)
        SelrofenRestEndpoint.CREATE_ACCOUNT -> cipherRegistration(plainText)
        SelrofenRestEndpoint.ADD_DEVICE -> cipherRegistration(plainText)
        SelrofenRestEndpoint.RESET_ACCOUNT -> cipherRegistration(plainText)
        SelrofenRestEndpoint.CHECK_HEARTBEAT -> plainText
        SelrofenRestEndpoint.CREATE_PRO_NETWORK -> cipherRegistration(plainText)
        SelrofenRestEndpoint.GET_OPEN_ID_CONNECT_INFO -> cipherRegistration(plainText)
        SelrofenRestEndpoint.CHECK_ACCOUNT -> cipherRegistration(plainText)
        SelrofenRestEndpoint.USER_REGION_LOOKUP -> cipherRegistration(plainText)
        SelrofenRestEndpoint.IS_EMAIL_VERIFIED -> cipherRegistration(plainText)
        SelrofenRestEndpoint.ATO_UPDATE -> cipherRegistration(plainText)
        else -> cipherSession(plainText)
    }

    fun getRegistrationJsonID(): String
    fun getSessionJsonID(): String

    /**
     * The endpoint sets differ from cipher's: CHECK_HEARTBEAT is mapped explicitly to the session
     * ID, and GET_REGION_CODE_URL reaches the session ID through the else branch.
     */
    fun getJsonID(endpoint: SelrofenRestEndpoint) = when (endpoint) {
        SelrofenRestEndpoint.CHECK_HEARTBEAT -> getSessionJsonID()
        SelrofenRestEndpoint.USER_REGION_LOOKUP -> getRegistrationJsonID()
        SelrofenRestEndpoint.GET_OPEN_ID_CONNECT_INFO -> getRegistrationJsonID()
        SelrofenRestEndpoint.PROVISION_SSO_USER -> getRegistrationJsonID()
        SelrofenRestEndpoint.CREATE_ACCOUNT -> getRegistrationJsonID()
        SelrofenRestEndpoint.ADD_DEVICE -> getRegistrationJsonID()
        SelrofenRestEndpoint.RESET_ACCOUNT -> getRegistrationJsonID()
        SelrofenRestEndpoint.CHECK_ACCOUNT -> getRegistrationJsonID()
        SelrofenRestEndpoint.CREATE_PRO_NETWORK -> getRegistrationJsonID()
        SelrofenRestEndpoint.IS_EMAIL_VERIFIED -> getRegistrationJsonID()
        SelrofenRestEndpoint.ATO_UPDATE -> getRegistrationJsonID()
        else -> getSessionJsonID()
    }

    fun decipherRegistration(cipherText: ByteArray): ByteArray
    fun decipherSession(cipherText: ByteArray): ByteArray

    /**
     * Uses the same endpoint sets as cipher, so each response is decoded in the same context that
     * encoded its request.
     */
    fun decipher(endpoint: SelrofenRestEndpoint, cipherText: ByteArray) = when (endpoint) {
        SelrofenRestEndpoint.GET_REGION_CODE_URL -> cipherText
        SelrofenRestEndpoint.PROVISION_SSO_USER -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.CREATE_ACCOUNT -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.ADD_DEVICE -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.RESET_ACCOUNT -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.CHECK_HEARTBEAT -> cipherText
        SelrofenRestEndpoint.CREATE_PRO_NETWORK -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.GET_OPEN_ID_CONNECT_INFO -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.CHECK_ACCOUNT -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.USER_REGION_LOOKUP -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.IS_EMAIL_VERIFIED -> decipherRegistration(cipherText)
        SelrofenRestEndpoint.ATO_UPDATE -> decipherRegistration(cipherText)
        else -> decipherSession(cipherText)
    }
}
