/*
 * Sends text to the AWS Translate TranslateText operation over OkHttp and returns the raw JSON
 * reply as an Observable. initialize() validates the credentials and region, stores them, picks
 * the regular or FIPS host, and builds an AwsRequestSignerV4 for that host. translateText() then
 * builds a JSON payload and hashes it. Inside the Observable, the signer adds headers and signs
 * the request before it is executed. Calling translateText() before a successful initialize()
 * touches unset lateinit fields.
 */
package com.selrofen.networking

import com.selrofen.networking.util.AwsRequestSigner
import com.selrofen.networking.util.AwsRequestSignerV4
import com.selrofen.networking.util.sha256
import com.selrofen.utils.HexUtils
import io.reactivex.rxjava3.core.Observable
import java.net.MalformedURLException
import java.net.URL
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import timber.log.Timber

/**
 * Implements SelrofenTranslationAPI; instances come only from create(), and initialize() must succeed
 * before translateText() is called.
 */
class SelrofenTranslationProxy private constructor(): SelrofenTranslationAPI {
    companion object {
        fun create(): SelrofenTranslationAPI {
            return SelrofenTranslationProxy()
        }
    }

    /**
     * Set only by a successful initialize(); reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var httpClient: OkHttpClient
    private var apiKeyID = ""
    private var secretKey = ""
    private var region = ""
    private var securityToken = ""
    /**
     * Host name derived in initialize(); it stays empty until then.
     */
    private var endpoint = ""
    private var fipsEnabled : Boolean = false

    private lateinit var awsRequestSigner: AwsRequestSigner

    override fun initialize(
        httpClient: OkHttpClient,
        apiKeyID: String,
        secretKey: String,
        region: String,
        securityToken: String,
        fipsEnabled: Boolean
    ): Boolean {
        // Each check returns before any field is assigned, so a rejected call keeps the previous
        // configuration.
        if (apiKeyID.isEmpty()) {
            Timber.e("Invalid apiKey")
            return false
        }

        if (secretKey.isEmpty()) {
            Timber.e("Invalid secretKey")
            return false
        }

        if (region.isEmpty()) {
            Timber.e("No region found for translation")
            return false
        }

        if (securityToken.isEmpty()) {
            Timber.e("Invalid security token")
            return false
        }

        this.httpClient = httpClient
        this.apiKeyID = apiKeyID
        this.secretKey = secretKey
        this.region = region
        this.securityToken = securityToken
        this.fipsEnabled = fipsEnabled
        // For example, region us-east-1 with fipsEnabled gives
        // translate-fips.us-east-1.amazonaws.com.
        endpoint = if(fipsEnabled) {
            "translate-fips.$region.amazonaws.com"
        } else {
            "translate.$region.amazonaws.com"
        }
        awsRequestSigner = AwsRequestSignerV4(
            host = endpoint,
            accessKey = apiKeyID,
            secretKey = secretKey,
            region = region
        )
        Timber.d("Initialized TranslateAPI with endpoint: $endpoint")
        return true
    }

    /**
     * The URL is built eagerly, so a malformed endpoint throws from this call rather than through
     * the Observable.
     */
    @Throws(MalformedURLException::class)
    override fun translateText(text: String, targetLanguageCode: String): Observable<String> {
        val params: Map<String, String> = mapOf(
            "Text" to text,
            "TargetLanguageCode" to targetLanguageCode,
            "SourceLanguageCode" to "auto",
        )
        val payload = JSONObject(params).toString().trimIndent()
        Timber.d("Translated json$payload")
        val url = URL("https://$endpoint/")
        // The hash is taken over the same payload string that becomes the request body, and the
        // signer is given it as payloadHash.
        val hashedPayload = HexUtils.toHexString(sha256(payload))
        val jsonMediaType = "application/x-amz-json-1.1".toMediaTypeOrNull()
        val requestBody = RequestBody.create(jsonMediaType, payload.toByteArray())
        val contentType = "application/x-amz-json-1.1"
        val target = "AWSShineFrontendService_20170701.TranslateText"

        // Signing and the blocking execute() happen only on subscription, once per subscriber, and
        // any exception thrown here is delivered as onError.
        return Observable.fromCallable {
            val headers =
                awsRequestSigner.generateHeaders(
                    contentType = contentType,
                    target = target,
                    securityToken = securityToken
                )
            val request =
                Request.Builder()
                    .url(url)
                    .headers(headers)
                    .post(requestBody)
                    .build()

            val signedRequest =
                awsRequestSigner.signRequest(
                    request = request,
                    payloadHash = hashedPayload,
                    service = "translate"
                )
            val response = httpClient.newCall(signedRequest).execute()
            if (response.isSuccessful) {
                val jsonResponse = response.body?.string()?.let {
                    JSONObject(it)
                }
                Timber.d("Translation jsonResponse : $jsonResponse")
                // A missing body leaves jsonResponse null, and toString() then returns the text
                // null.
                jsonResponse.toString()
            } else {
                // Non-2xx responses surface as an error carrying the body text.
                throw Exception("translation failed: ${response.body?.string()}")
            }
        }
    }
}
