package com.selrofen.util

import com.google.gson.Gson
import com.selrofen.session.Session
import com.selrofen.utils.Base64Utils
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object DataRetentionJWTUtil {
    private const val HEADER_ALGORITHM = "alg"
    private const val HEADER_TYPE = "typ"
    private const val TYPE_OF_JWT_TOKEN = "JWT"
    private const val TYPE_OF_SIGNING_ALGORITHM = "ES512"
    const val NETWORK_ID = "network_id"
    const val COMPLIANCE_BOT_PUBLIC_KEY = "compliance_public_key"
    const val COMPLIANCE_BOT_SERVER_ID_HASH = "compliance_username_hash"
    const val ATTESTATION_USERNAME_HASH = "sub"
    private const val ATTESTATION_ISSUED_DATE = "iat"
    const val DOMAIN = "domain"
    private const val NOT_BEFORE_TIME = "nbf"

    // Seconds subtracted from the issue time to get the not-before time
    private const val LIMIT_FOR_NBT = 60 * 60

    /**
     * Generates the JWT token using the header and payload
     *
     * JWT token is used for Data Retention attestation
     *
     * @param header is the header object used for generating the JWT token
     * @param payload is the payload object used for generating the JWT token
     * @param session is the Selrofen Core Session to be used to generate the JWT
     * @return Signed attestation on success, null if the session is missing or signing fails
     */
    fun generateAttestation(
        header: JSONObject,
        payload: JSONObject,
        session: Session?
    ): String? {
        // Without a session there is no identity signing key, so no attestation can be made.
        if (session == null) {
            Timber.e("Invalid active session is passed")
            return null
        }
        val sk = session.cryptoContext.idChain.root.sigKey.priData
        val headerString = Base64Utils.toBase64Url(header.toString().toByteArray())
        val payloadString = Base64Utils.toBase64Url(payload.toString().toByteArray())
        // The signature covers the exact base64url text "header.payload", not the JSON objects.
        // The verifier rebuilds the same bytes.
        val headerAndPayloadString = headerString.plus(".").plus(payloadString)
        val signature = session.cipher.signData(headerAndPayloadString.toByteArray(), sk)

        if (signature == null) {
            Timber.e("Unable to generated the signature")
            return null
        }

        val signedAttestation = headerString.plus(".")
            .plus(payloadString).plus(".")
            .plus(Base64Utils.toBase64Url(signature))
        Timber.d("Generated signed attestation: $signedAttestation")

        // The token is checked once against our own public key, but only for logging. A failed
        // check still returns the token.
        val pubKey = session.cryptoContext.idChain.root.sigKey.pubData
        val decodedPayload = getDecodedPayload(
            signedAttestation, pubKey, session
        )
        if (decodedPayload != null) {
            Timber.d("self generated attestation validated $decodedPayload")
        }

        return signedAttestation
    }

    /**
     * Validates the JWT token using the public key and returns the payload if the token is valid
     *
     * @param jwt is the attestation value returned by compliance server that needs to be validated
     * @param pubKey public key to be used for validating the JWT
     * @param session is the Selrofen Core Session to validate the JWT
     * @return Decoded payload on success, null if the attestation is empty, malformed or fails verification
     */
    fun getDecodedPayload(
        jwt: String,
        pubKey: ByteArray,
        session: Session
    ): String? {
        if (jwt.isEmpty()) {
            Timber.e("Attestation value returned from server is empty")
            return null
        }

        // A JWT has three dot-separated parts: header, payload and signature. Any other count is
        // rejected before verification.
        val jwtToken: List<String> = jwt.split(".")
        if (jwtToken.size != 3) {
            Timber.e("Passed attestation is not a valid jwt token")
            return null
        }
        val header = jwtToken[0]
        val payload = jwtToken[1]
        val attestation = jwtToken[2]
        // The signed bytes are the first two parts exactly as received, joined by a dot, so that
        // they match what the signer used.
        val dataToVerify = (header.plus(".")
            .plus(payload)).toByteArray()
        // Verify attestation
        val isVerificationSucceeded =
            session.cipher.verifySignedData(
                (dataToVerify), (
                        Base64Utils.fromBase64Url(attestation)), pubKey
            )
        // Decode payload if verification succeeds using public key
        if (isVerificationSucceeded) {
            // The payload is decoded only after the signature verifies. The header's alg value is
            // never read.
            val payloadDecoded = String(Base64Utils.fromBase64Url(payload))
            Timber.d("Decoded payload: $payloadDecoded")
            return payloadDecoded
        } else {
            Timber.e("Decoding of payload failed ")
            return null
        }
    }

    /**
     * Creates JWT using the parameters passed.
     *
     * @param complianceBotPublicKey is the public key of the compliance bot
     * @param complianceBotServerIDHash of the compliance bot
     * @param userNameHash of the username which is turning on/off the DR
     * @param networkId of the user's network
     * @param issuedAtTime is the time of attestation
     * @param domain is the url of the bot
     * @param session is the Selrofen Core Session
     */
    @Throws(JSONException::class)
    fun createJWT(
        complianceBotPublicKey: String,
        complianceBotServerIDHash: String,
        userNameHash: String,
        networkId: String,
        issuedAtTime: Long,
        domain: String,
        session: Session
    ): String? {
        val gson = Gson()
        val header = HashMap<String, String>()
        header[HEADER_TYPE] = TYPE_OF_JWT_TOKEN
        header[HEADER_ALGORITHM] = TYPE_OF_SIGNING_ALGORITHM
        val headerObject = JSONObject(gson.toJson(header))

        val payload = HashMap<String, String>()
        // Every claim is stored as a string, including the numeric time values.
        payload[ATTESTATION_ISSUED_DATE] = issuedAtTime.toString()
        payload[NETWORK_ID] = networkId
        payload[COMPLIANCE_BOT_PUBLIC_KEY] = complianceBotPublicKey
        payload[ATTESTATION_USERNAME_HASH] = userNameHash
        payload[COMPLIANCE_BOT_SERVER_ID_HASH] = complianceBotServerIDHash
        // Not-before is set one hour earlier than the issue time. For example, issued at 1000000
        // gives nbf 996400, which allows for clock skew.
        payload[NOT_BEFORE_TIME] = (issuedAtTime - LIMIT_FOR_NBT).toString()
        payload[DOMAIN] = domain.substringAfter("https://")
            .substringBefore(":") // Strip the "https://" scheme and the port from the domain

        val payloadObject = JSONObject(gson.toJson(payload))
        return generateAttestation(headerObject, payloadObject, session)
    }
}
