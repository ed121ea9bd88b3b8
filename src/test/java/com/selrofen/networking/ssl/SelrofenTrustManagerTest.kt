/*
 * Checks that SelrofenTrustManager trusts only server chains that lead to one of its pinned
 * certificates, each given as Base64 of the certificate's DER encoding. It is tested both as an
 * X509 trust manager, which fails with CertificateException, and through the pinner that
 * pinCertificates returns for a URL, which fails with SSLPeerUnverifiedException.
 */
package com.selrofen.networking.ssl

import java.security.cert.CertificateException
import java.util.Base64
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelrofenTrustManagerTest {

    /**
     * certificateAuthority(0) lets the pinned certificate sign leaves but no intermediate CA;
     * foreign is self-signed, so no chain from it reaches the pin.
     */
    private val pinnedCa = HeldCertificate.Builder().certificateAuthority(0).commonName("pinned").build()
    private val server = HeldCertificate.Builder().commonName("example.com").signedBy(pinnedCa).build()
    private val foreign = HeldCertificate.Builder().commonName("example.com").build()

    private fun HeldCertificate.base64() = Base64.getEncoder().encodeToString(certificate.encoded)

    @Test
    fun onlyChainsToThePinsAreTrusted() {
        val tm = SelrofenTrustManager(listOf(pinnedCa.base64()))
        tm.checkServerTrusted(arrayOf(server.certificate, pinnedCa.certificate), "ECDHE_ECDSA")
        assertThrows(CertificateException::class.java) {
            tm.checkServerTrusted(arrayOf(foreign.certificate), "ECDHE_ECDSA")
        }
        // acceptedIssuers lists exactly the pinned certificates, in pin order.
        assertArrayEquals(arrayOf(pinnedCa.certificate), tm.acceptedIssuers)

        val pinner = tm.pinCertificates("https://example.com/api")
        pinner.check("example.com", listOf(server.certificate, pinnedCa.certificate))
        assertThrows(SSLPeerUnverifiedException::class.java) {
            pinner.check("example.com", listOf(foreign.certificate))
        }
    }

    @Test
    fun unreadablePinsRefuseEveryServer() {
        // A pin that does not parse leaves nothing to match, so even the chain accepted in the
        // other test is refused.
        val tm = SelrofenTrustManager(listOf("not a certificate"))
        assertThrows(CertificateException::class.java) {
            tm.checkServerTrusted(arrayOf(server.certificate, pinnedCa.certificate), "ECDHE_ECDSA")
        }
    }
}
