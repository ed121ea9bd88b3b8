/*
 * Performs file existence checks, downloads and uploads against an S3-style bucket, with every
 * request aimed at endpoint/bucket/fileName. Each request gets its headers from the signer built
 * in initialize and is then signed with a payload hash and the "s3" service name. Each operation
 * signs its request eagerly and returns an RxJava Single that runs the blocking HTTP call when
 * subscribed, turning failures into false. The proxy variants return fixed results.
 */
package com.selrofen.networking

import com.selrofen.networking.model.FileProxyUploadResponse
import com.selrofen.networking.util.AwsRequestSigner
import com.selrofen.networking.util.AwsRequestSignerV4
import com.selrofen.networking.util.sha256
import com.selrofen.utils.HexUtils
import io.reactivex.rxjava3.core.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream

/**
 * SelrofenFileAPI backed directly by S3-style storage with SigV4-signed requests; initialize must
 * succeed before any other call, since the lateinit signer and client are unset until then.
 */
class SelrofenAmazonS3FileAPI private constructor() : SelrofenFileAPI {
    private lateinit var awsRequestSigner: AwsRequestSigner
    private lateinit var httpClient: OkHttpClient
    private var endpoint: String = ""
    private var apiKey: String = ""
    private var secretKey: String = ""
    private var bucket: String = ""

    companion object {
        /**
         * The constructor is private, so instances come only from this factory and are typed as
         * the interface.
         */
        fun create(): SelrofenFileAPI = SelrofenAmazonS3FileAPI()
    }

    /**
     * Checks endpoint, apiKey, secretKey and bucket in that order and returns false at the first
     * empty one, before any field is assigned; region may be null and is passed straight to the
     * signer.
     */
    override fun initialize(
        httpClient: OkHttpClient,
        endpoint: String,
        apiKey: String,
        secretKey: String,
        bucket: String,
        region: String?
    ): Boolean {
        Timber.i("Initializing File API")
        Timber.d("endpoint: $endpoint, bucket: $bucket, region: $region")
        Timber.d("apiKey: <redacted>")
        Timber.d("secretKey: <redacted>")
        if (endpoint.isEmpty()) {
            Timber.e("Invalid endpoint")
            return false
        }
        if (apiKey.isEmpty()) {
            Timber.e("Invalid apiKey")
            return false
        }
        if (secretKey.isEmpty()) {
            Timber.e("Invalid secretKey")
            return false
        }
        if (bucket.isEmpty()) {
            Timber.e("Invalid buckey")
            return false
        }
        this.endpoint = if (endpoint.startsWith("https://")) {
            endpoint
        } else {
            "https://$endpoint"
        }
        this.apiKey = apiKey
        this.secretKey = secretKey
        this.bucket = bucket
        this.httpClient = httpClient
        this.awsRequestSigner = AwsRequestSignerV4(endpoint, apiKey, secretKey, region)
        Timber.d("Initialized File API with endpoint: ${this.endpoint}")
        return true
    }

    /**
     * Proxy mode is not supported by this implementation, so this always reports failure.
     */
    override fun initializeProxy(
        networkClient: NetworkClient,
        httpClient: OkHttpClient,
        endpoint: String,
        cipher: NetworkCipher,
        forceUseCertPinning: Boolean?
    ): Boolean = false

    /**
     * Needs an initialized httpClient; a call matches when its URL contains fileName as a
     * substring or its tag's string form equals fileName exactly.
     */
    override fun cancelFile(
        fileName: String
    ) {
        // Cancel any queued or running calls whose URL contains the file name or whose tag equals it
        val calls = listOf(
            httpClient.dispatcher.queuedCalls(),
            httpClient.dispatcher.runningCalls()
        )
            .asSequence()
            .flatten()
            .filter {
                it.request().url.toString().contains(fileName) ||
                        it.request().tag().toString() == fileName
            }
        for (call in calls) {
            Timber.e("Cancelling network call for ${call.request().url}")
            call.cancel()
        }
    }

    override fun doesFileExist(
        fileName: String
    ): Single<Boolean> {
        // HEAD sends no body, so the payload hash is that of an empty body, and the same hex
        // string goes to both header generation and signing.
        val emptyStringHex = HexUtils.toHexString(sha256(""))
        val request = Request.Builder()
            .url("${endpoint}/${bucket}/${fileName}")
            .headers(awsRequestSigner.generateHeaders(emptyStringHex))
            .head()
            .build()
        // Signing happens when this method is called, not at subscription.
        val signedRequest = awsRequestSigner.signRequest(request, emptyStringHex, "s3")

        return Single
            .just(signedRequest)
            .map {
                // execute blocks on whatever thread subscribes, and use closes the response after
                // the status is read.
                httpClient.newCall(it).execute().use { response ->
                    if (!response.isSuccessful) {
                        Timber.d(response.body?.string().toString())
                    }
                    // Any non-2xx status, such as 404 or 403, yields false rather than an error.
                    return@map response.isSuccessful
                }
            }
            .doOnError {
                Timber.e("Failed to check if file exists: ${it.message}")
                Timber.e(it)
            }
            .onErrorReturnItem(false)
    }

    override fun downloadFile(
        fileName: String,
        outputFile: File,
        progressListener: (bytesTransferred: Long, totalBytes: Long) -> Unit
    ): Single<Boolean> {
        val emptyStringHex = HexUtils.toHexString(sha256(""))
        val request = Request.Builder()
            .url("${endpoint}/${bucket}/${fileName}")
            .headers(awsRequestSigner.generateHeaders(emptyStringHex))
            .get()
            .build()
        val signedRequest = awsRequestSigner.signRequest(request, emptyStringHex, "s3")

        return Single
            .just(signedRequest)
            .map {
                // This response is left open here so its body can be streamed in the next map
                // step.
                val response = httpClient.newCall(it).execute()
                if (!response.isSuccessful) {
                    Timber.d(response.body?.string().toString())
                }
                if (!response.isSuccessful) {
                    // Throwing here routes the failure through doOnError and retry instead of
                    // returning false directly.
                    throw Exception("Server returned an error: ${response.code}")
                }

                return@map response.body ?: throw Exception("Server returned an empty response")
            }
            .map {
                // contentLength is -1 when the server gives no length; then the final comparison
                // cannot hold and the result is false.
                val contentLength = it.contentLength()
                var bytesRead = 0L

                it.byteStream().use { input ->
                    FileOutputStream(outputFile).use { output ->
                        val buffer = ByteArray(1024)
                        var count = input.read(buffer)
                        // read returns -1 at end of stream; progress gets the running total, so a
                        // 2500-byte body reports 1024, 2048, then 2500.
                        while (count >= 0) {
                            output.write(buffer, 0, count)
                            bytesRead += count.toLong()
                            progressListener(bytesRead, contentLength)
                            count = input.read(buffer)
                        }
                    }
                }

                it.close()
                // Succeeds only when the bytes written equal the advertised length.
                return@map bytesRead == contentLength
            }
            .doOnError {
                Timber.e("Failed to download file: ${it.message}")
                Timber.e(it)
                outputFile.delete()
            }
            .retry(3)
            .onErrorReturnItem(false)
    }

    override fun uploadFile(
        fileName: String,
        inputFile: File,
        progressListener: (bytesTransferred: Long, totalBytes: Long) -> Unit
    ): Single<Boolean> {
        // The whole file is read once here to hash it before the request is built; the body reads
        // it again when sent.
        val fileByteSHA256 = HexUtils.toHexString(inputFile.sha256())
        val mediaType = "binary/octet-stream".toMediaTypeOrNull()
        // The progress listener is handed to FileRequestBody together with the file body.
        val requestBody = FileRequestBody(inputFile.asRequestBody(mediaType), progressListener)
        val request = Request.Builder()
            .url("${endpoint}/${bucket}/${fileName}")
            .headers(awsRequestSigner.generateHeaders(fileByteSHA256, mediaType.toString()))
            .put(requestBody)
            .build()
        val signedRequest = awsRequestSigner.signRequest(request, fileByteSHA256, "s3")

        return Single
            .just(signedRequest)
            .map {
                httpClient.newCall(it).execute().use { response ->
                    if (!response.isSuccessful) {
                        Timber.d(response.body?.string().toString())
                    }
                    // Throwing on a non-2xx status makes the failure retryable, so reaching the
                    // return means success.
                    if (!response.isSuccessful) {
                        throw Exception("Server returned an error: ${response.code}")
                    }

                    return@map response.isSuccessful
                }
            }
            .retry(3)
            .doOnError {
                Timber.e("Failed to upload file: ${it.message}")
                Timber.e(it)
            }
            .onErrorReturnItem(false)
    }

    /**
     * Proxy upload is not supported; it emits a response built from two empty strings.
     */
    override fun uploadFile(
        userIDHash: String,
        appID: String,
        devID: String,
        ctr: Long,
        inputFile: File,
        guid: String,
        vGroupID: String?,
        progressListener: (bytesTransferred: Long, totalBytes: Long) -> Unit
    ): Single<FileProxyUploadResponse> = Single.just(FileProxyUploadResponse("", ""))

    /**
     * Proxy download is not supported and always emits false.
     */
    override fun downloadFile(
        userIDHash: String,
        appID: String,
        devID: String,
        ctr: Long,
        guid: String,
        domain: String?,
        outputFile: File,
        progressListener: (bytesTransferred: Long, totalBytes: Long) -> Unit
    ): Single<Boolean> = Single.just(false)
}
