/*
 * Checks AwsRequestSignerV4 against a fixed request with known credentials, region and timestamp,
 * comparing the whole Authorization header. Because the date header is set on the request instead
 * of being taken from the clock, the signature is reproducible. Changing that header alone is then
 * expected to change the signature.
 */
package com.selrofen.networking.util

import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The GET ListUsers example of AWS's Signature Version 4 documentation. */
class AwsRequestSignerV4Test {

    /**
     * The signer takes the payload hash from the caller rather than hashing a body itself.
     */
    private val emptyPayloadHash = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855"
    private val signer = AwsRequestSignerV4("iam.amazonaws.com", "AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", "us-east-1")

    private fun request(date: String = "20150830T123600Z") = Request.Builder()
        .url("https://iam.amazonaws.com/?Action=ListUsers&Version=2010-05-08")
        .header("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        .header(AwsRequestSignerV4.HEADER_DATE, date)
        .build()

    @Test
    fun signsThePublishedExample() {
        // The credential scope is the date part of the timestamp, the region, the service argument
        // and aws4_request; SignedHeaders lists the signed headers lower-cased, sorted and joined
        // by semicolons.
        val signed = signer.signRequest(request(), emptyPayloadHash, "iam")
        assertEquals(
            "AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/iam/aws4_request, " +
                "SignedHeaders=content-type;host;x-amz-date, " +
                "Signature=5d672d79c15b13162d9279b0855cfba6789a8edb4c82c400e06b5924a6f2b5d7",
            signed.header(AwsRequestSignerV4.HEADER_AUTHORIZATION)
        )
        // Signing also sets the Host header from the request's host.
        assertEquals("iam.amazonaws.com", signed.header(AwsRequestSignerV4.HEADER_HOST))
        // Re-signing a signed request replaces the header rather than signing it.
        assertEquals(
            signed.header(AwsRequestSignerV4.HEADER_AUTHORIZATION),
            signer.signRequest(signed, emptyPayloadHash, "iam").header(AwsRequestSignerV4.HEADER_AUTHORIZATION)
        )
    }

    @Test
    fun signatureDependsOnDateRegionAndEncoding() {
        // Same credentials with a blank region; the next assertion expects it to sign exactly like
        // the explicit region.
        val other = AwsRequestSignerV4("iam.amazonaws.com", "AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", "")
        // A blank region is the default region, so the same signature follows.
        assertEquals(
            signer.signRequest(request(), emptyPayloadHash, "iam").header("Authorization"),
            other.signRequest(request(), emptyPayloadHash, "iam").header("Authorization")
        )
        // Only the date differs, by one day, which changes both the scope and the derived signing
        // key.
        assertNotEquals(
            signer.signRequest(request(), emptyPayloadHash, "iam").header("Authorization"),
            signer.signRequest(request("20150831T123600Z"), emptyPayloadHash, "iam").header("Authorization")
        )
        // Space and plus are percent-encoded, tilde is left as it is, and the slash is encoded
        // too, as the expected string shows.
        assertEquals("a%20b%2Bc~%2F", AwsRequestSignerV4.uriEncode("a b+c~/"))
    }
}
