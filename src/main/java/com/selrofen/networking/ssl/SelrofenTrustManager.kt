package com.selrofen.networking.ssl

import com.selrofen.networking.util.asX509Certificate
import java.security.KeyStore
import java.security.cert.CertPathBuilder
import java.security.cert.CertificateException
import java.security.cert.PKIXBuilderParameters
import java.security.cert.PKIXRevocationChecker
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate
import java.util.EnumSet
import javax.net.ssl.CertPathTrustManagerParameters
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CertificatePinner
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import timber.log.Timber

/**
 * Trust manager for the Selrofen servers.
 *
 * With no certificates it trusts what the system trusts. With certificates (base64 DER, as the
 * server configuration keeps them) it trusts only chains that lead to one of them, so a certificate
 * outside the pins is refused even when the system would accept it; if none of the given
 * certificates can be read, every server is refused rather than falling back to the system.
 * With useCertRevocationChecking, the certificate path is also checked for revocation (soft fail:
 * a status that cannot be fetched does not refuse the chain, a revoked certificate does).
 */
class SelrofenTrustManager @JvmOverloads constructor(
    certificates: List<String> = emptyList(),
    private val useCertRevocationChecking: Boolean = false
) : X509TrustManager {

    private val pinningRequested = certificates.isNotEmpty()

    /** The pinned certificates that could be read. */
    val pinnedCertificates: List<X509Certificate> = certificates.mapNotNull {
        it.asX509Certificate() ?: run {
            Timber.e("Ignoring invalid pinned certificate")
            null
        }
    }

    private val delegate: X509TrustManager? = createDelegate()

    /**
     * A TLS socket factory that checks servers with this trust manager.
     */
    val socketFactory: SSLSocketFactory by lazy {
        SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(this@SelrofenTrustManager), null)
        }.socketFactory
    }

    /**
     * Pins the host of baseURL to the public keys of the pinned certificates; with no pinned
     * certificates (or no host) nothing is pinned.
     */
    fun pinCertificates(baseURL: String): CertificatePinner {
        val host = baseURL.toHttpUrlOrNull()?.host
        if (host == null || pinnedCertificates.isEmpty()) {
            return CertificatePinner.DEFAULT
        }
        return CertificatePinner.Builder().apply {
            pinnedCertificates.forEach { add(host, CertificatePinner.pin(it)) }
        }.build()
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        (delegate ?: throw CertificateException("No trusted certificates")).checkClientTrusted(chain, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        val trustManager = delegate ?: throw CertificateException("None of the pinned certificates is valid")
        trustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> =
        if (pinningRequested) pinnedCertificates.toTypedArray() else delegate?.acceptedIssuers ?: emptyArray()

    private fun createDelegate(): X509TrustManager? {
        if (pinningRequested && pinnedCertificates.isEmpty()) {
            return null
        }
        val keyStore: KeyStore? = if (pinningRequested) {
            KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                load(null, null)
                pinnedCertificates.forEachIndexed { index, certificate ->
                    setCertificateEntry("pinned-$index", certificate)
                }
            }
        } else {
            null
        }

        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        var initialized = false
        if (useCertRevocationChecking) {
            try {
                val anchors = keyStore ?: KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
                    .also { store -> systemIssuers().forEachIndexed { i, c -> store.setCertificateEntry("system-$i", c) } }
                val parameters = PKIXBuilderParameters(anchors, X509CertSelector()).apply {
                    val checker = CertPathBuilder.getInstance("PKIX").revocationChecker as PKIXRevocationChecker
                    checker.options = EnumSet.of(PKIXRevocationChecker.Option.SOFT_FAIL)
                    addCertPathChecker(checker)
                }
                factory.init(CertPathTrustManagerParameters(parameters))
                initialized = true
            } catch (e: Exception) {
                Timber.e("Certificate revocation checking is not available: ${e.message}")
            }
        }
        if (!initialized) {
            factory.init(keyStore)
        }
        return factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
    }

    private fun systemIssuers(): Array<X509Certificate> {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()?.acceptedIssuers ?: emptyArray()
    }
}
