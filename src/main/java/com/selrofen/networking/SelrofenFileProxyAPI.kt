/*
 * Moves files to and from a file proxy over OkHttp, wrapping each transfer in an RxJava Single.
 * initializeProxy must succeed first: it stores the https endpoint, the clients, the cipher and
 * the pinning choice that every transfer reads. An upload serializes user, app, device and counter
 * metadata with Gson, encrypts it with the cipher and posts it in a multipart form beside the
 * file, then deciphers the reply into an upload response. A download first posts the same kind of
 * encrypted metadata to get a file URL, then fetches that URL and streams it into the output file
 * while reporting progress. Each request is tagged with the guid, so cancelFile can find it.
 */
package com.selrofen.networking

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.selrofen.networking.model.FileProxyDownloadRequest
import com.selrofen.networking.model.FileProxyDownloadResponse
import com.selrofen.networking.model.FileProxyUploadRequest
import com.selrofen.networking.model.FileProxyUploadResponse
import com.selrofen.networking.util.host
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import timber.log.Timber

/**
 * SelrofenFileAPI implementation that transfers files through the file proxy endpoint.
 */
class SelrofenFileProxyAPI private constructor() : SelrofenFileAPI {

  private var endpoint: String = ""
  /**
   * If upload, download or cancel runs before initializeProxy has returned true, these lateinit
   * fields throw UninitializedPropertyAccessException.
   */
  private lateinit var httpClient: OkHttpClient
  private lateinit var cipher : NetworkCipher
  private lateinit var networkClient: NetworkClient
  /**
   * True or false forces the pinned or the unpinned client for the download GET; null lets the
   * host of the download URL decide.
   */
  private var forceUseCertPinning : Boolean? = null

  companion object {
    /**
     * Returns a new, unconfigured instance on each call.
     */
    fun create(): SelrofenFileAPI {
      return SelrofenFileProxyAPI()
    }
    /**
     * Compared case-insensitively against the end of the download host; a match selects a client
     * without cert pinning unless pinning is forced.
     */
    const val AMAZON_S3 = "amazonaws.com"
    private const val FILE_PROXY_ENDPOINT = "/fileproxy"
    private const val HEADER_CONTENT_DISPOSITION = "Content-Disposition"
    private const val HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding"
    private val MEDIA_TYPE_PLAIN_TEXT = "text/plain".toMediaTypeOrNull()
    private val MEDIA_TYPE_OCTET_STREAM = "application/octet-stream".toMediaTypeOrNull()
  }

  private val gson : Gson by lazy { GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() }

  /**
   * Always returns false and ignores its arguments; only initializeProxy configures this class.
   */
  override fun initialize(
    httpClient: OkHttpClient,
    endpoint: String,
    apiKey: String,
    secretKey: String,
    bucket: String,
    region: String?
  ): Boolean {

    return false
  }

  override fun initializeProxy(
    networkClient: NetworkClient,
    httpClient: OkHttpClient,
    endpoint: String,
    cipher: NetworkCipher,
    forceUseCertPinning: Boolean?
  ): Boolean {
    when {
      forceUseCertPinning == true -> Timber.i("Initializing File API with cert pinning")
      forceUseCertPinning == false -> Timber.i("Initializing File API without cert pinning")
      else -> Timber.i("Initializing File API with url based cert pinning")
    }
    Timber.d("endpoint: $endpoint")

    // An empty endpoint returns false before any field is assigned, so an earlier configuration
    // stays in place.
    if (endpoint.isEmpty()) {
      Timber.e("Invalid endpoint")
      return false
    }

    var url = endpoint
    if (!url.startsWith("https://")) {
      url = "https://$endpoint"
    }
    this.endpoint = url
    this.networkClient = networkClient
    this.httpClient = httpClient
    this.cipher = cipher
    this.forceUseCertPinning = forceUseCertPinning

    Timber.d("Initialized File API with endpoint: ${this.endpoint}")
    return true
  }

  override fun uploadFile(
    userIDHash: String,
    appID: String,
    devID: String,
    ctr: Long,
    inputFile: File,
    guid: String,
    vGroupID: String?,
    progressListener: (currentBytes: Long, totalBytes: Long) -> Unit
  ): Single<FileProxyUploadResponse> {

    val uploadRequest = FileProxyUploadRequest(vGroupID).also {
      it.userID = userIDHash
      it.appID = appID
      it.deviceID = devID
      it.sessionID = ctr
    }

    val uploadJson = gson.toJson(uploadRequest)
    // The session id travels in the clear as the appId part, and the encrypted metadata JSON goes
    // in the encrypted part.
    val sessionJsonID = cipher.getSessionJsonID()
    val cipheredSessionJson = cipher.cipherSession(uploadJson)

    val headers = headersOf(
      HEADER_CONTENT_DISPOSITION,
      "form-data; name=\"blob\"; filename=\"${null}\"",
      HEADER_CONTENT_TRANSFER_ENCODING,
      "binary"
    )

    // Three form parts, in order: appId, encrypted, and the raw file as an octet-stream part named
    // blob.
    val requestBody = MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("appId", null, RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, sessionJsonID))
      .addFormDataPart("encrypted", null, RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, cipheredSessionJson))
      .addPart(headers, RequestBody.create(MEDIA_TYPE_OCTET_STREAM, inputFile))
      .build()

    // The whole multipart body, form fields included, is handed to FileRequestBody along with the
    // listener.
    val countingRequestBody = FileRequestBody(requestBody, progressListener)

    // The Request is built at once, but the blocking execute inside map runs only on subscribe, on
    // whatever scheduler the caller applies; the guid tag is what cancelFile matches.
    return Single.just(
        Request.Builder()
            .url("$endpoint$FILE_PROXY_ENDPOINT/upload")
            .tag(guid)
            .post(countingRequestBody)
            .build()
    )
      .map { request ->
        httpClient.newCall(request).execute().use { response ->
          if (!response.isSuccessful) {
            // A non-2xx status fails the Single; doOnError only logs it, so the subscriber still
            // receives the error.
            throw Exception("Server returned an error: ${response.code}")
          }

          val responseBody = response.body
          // use closes the response on every path; a missing body yields a response of two empty
          // strings instead of an error.
          if (responseBody != null) {
            val decipheredJson = cipher.decipherSession(responseBody.bytes())
            gson.fromJson(String(decipheredJson), FileProxyUploadResponse::class.java)
          } else {
            FileProxyUploadResponse("", "")
          }
        }
      }
      .doOnError { e ->
        Timber.e("Failed to upload file: ${e.message}")
        Timber.e(e)
      }
  }

  override fun downloadFile(
    userIDHash: String,
    appID: String,
    devID: String,
    ctr: Long,
    guid: String,
    domain: String?,
    outputFile: File,
    progressListener: (currentBytes: Long, totalBytes: Long) -> Unit
  ): Single<Boolean> {

    // Same metadata as an upload, with the guid and optional domain added to identify the file.
    val downloadRequest = FileProxyDownloadRequest(guid, domain).also {
      it.userID = userIDHash
      it.appID = appID
      it.deviceID = devID
      it.sessionID = ctr
    }

    val downloadJson = gson.toJson(downloadRequest)
    val sessionJsonID = cipher.getSessionJsonID()
    val cipheredSessionJson = cipher.cipherSession(downloadJson)

    // Unlike the upload, the same two values are sent as a JSON object with the keys appId and
    // encrypted.
    val requestBodyJson = JSONObject()
    requestBodyJson.put("appId", sessionJsonID)
    requestBodyJson.put("encrypted", cipheredSessionJson)

    val requestBody =
        RequestBody.create("application/json".toMediaTypeOrNull(), requestBodyJson.toString())

    // This first step runs eagerly: blockingGet makes the call on the thread that invokes
    // downloadFile, and any failure becomes "" through onErrorReturnItem.
    val urlOfFileToDownload = Single.just(
      Request.Builder()
        .url("$endpoint$FILE_PROXY_ENDPOINT/download")
        .tag(guid)
        .post(requestBody)
        .build()
    )
      .map { request ->
        val response = httpClient.newCall(request).execute()
        if (!response.isSuccessful) {
          throw Exception("Server returned an error: ${response.code}")
        }

        if (request.body != null) {
          val responseBody = response.body!!
          val decipheredJson = cipher.decipherSession(responseBody.bytes())

          // Only the url field of the deciphered response is used.
          val url = gson.fromJson(
            String(decipheredJson),
            FileProxyDownloadResponse::class.java
          ).url
          Timber.d("DOWNLOAD URL = $url")
          url
        } else {
          ""
        }
      }
      .doOnError { e ->
        Timber.e("Failed to download file: ${e.message}")
        Timber.e(e)
      }
      .onErrorReturnItem("")
      .blockingGet()

    // An empty URL, whether from an error or from the empty branch, returns false without a second
    // request.
    if (urlOfFileToDownload.isNullOrEmpty()) {
      return Single.just(false)
    }

    // Pinned client unless the URL points at S3, or pinning is forced either way
    val shouldUseExisting
      = forceUseCertPinning ?: !host(urlOfFileToDownload).endsWith(AMAZON_S3,  true)
    // Example: when forceUseCertPinning is null and the host ends in the S3 suffix,
    // shouldUseExisting is false and a new unpinned client is made; any other host uses
    // networkClient.httpClient.
    val clientToUse = if (shouldUseExisting) {
      Timber.i("Using existing http client")
      networkClient.httpClient
    } else {
      Timber.i("Creating new http client without cert pinning")
      networkClient.newHttpClient(false)
    }

    // Sets connect, read and write timeouts of 30 seconds on a copy of the chosen client;
    // cancelFile can reach this GET only if that client shares httpClient's dispatcher.
    val builder = clientToUse.newBuilder()
    builder.connectTimeout(30, TimeUnit.SECONDS)
    builder.readTimeout(30, TimeUnit.SECONDS)
    builder.writeTimeout(30, TimeUnit.SECONDS)
      
    val localClient = builder.build()

    // Unlike the first step, this GET runs only when the returned Single is subscribed.
    return Single.just(Request.Builder().url(urlOfFileToDownload).tag(guid).get().build())
      .map { request ->
        val response = localClient.newCall(request).execute()
        if (!response.isSuccessful) {
          throw Exception("Server returned an error: ${response.code}")
        }
        val responseBody = response.body
        if (responseBody != null) {
          responseBody
        } else {
          throw Exception("Server returned an empty response")
        }
      }
      .map { responseBody ->
        val fileSize = responseBody.contentLength()
        responseBody.byteStream().use { inputStream ->
          val downloadedSize = FileOutputStream(outputFile).use { fileOutputStream ->
            val buffer = ByteArray(1024)
            var bytesRead = 0L
            var len = 0
            while (inputStream.read(buffer).also { len = it } >= 0) {
              bytesRead += len
              fileOutputStream.write(buffer, 0, len)
              progressListener(bytesRead, fileSize)
            }
            bytesRead
          }
          responseBody.close()
          // True only when the number of bytes written equals the Content-Length.
          return@map downloadedSize == fileSize
        }
      }
      .doOnError { e ->
        Timber.e("Failed to download file: ${e.message}")
        Timber.e(e)
        // Any failure in this step deletes the partly written file and then yields false, so the
        // subscriber never sees an error.
        outputFile.delete()
      }
      .onErrorReturnItem(false)
  }

    override fun cancelFile(fileName: String) {
        // Collects both queued and running calls of httpClient, then matches those whose URL
        // contains fileName or whose tag string equals it, so passing the guid cancels that
        // transfer's calls.
        val runningCalls = httpClient.dispatcher.queuedCalls() +  httpClient.dispatcher.runningCalls()
        val urlCalls = runningCalls.filter {
            val url = it.request().url.toString()
            url.contains(fileName) || "${it.request().tag()}" == fileName
        }
        for (call in urlCalls) {
            Timber.e("Cancelling network call for ${call.request().url}")
            call.cancel()
        }
    }

    /**
     * This method and the name-based overloads below return false without any network call; only
     * the guid-based overloads contact the proxy.
     */
    override fun doesFileExist(fileName: String): Single<Boolean> {
    return Single.just(false)
  }

  override fun downloadFile(
    fileName: String,
    outputFile: File,
    progressListener: (currentBytes: Long, totalBytes: Long) -> Unit
  ): Single<Boolean> {
    return Single.just(false)
  }

  override fun uploadFile(
    fileName: String,
    inputFile: File,
    progressListener: (currentBytes: Long, totalBytes: Long) -> Unit
  ): Single<Boolean> {
    return Single.just(false)
  }

}
