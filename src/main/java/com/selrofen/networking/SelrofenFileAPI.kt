/*
 * Declares file transfer in two modes that return RxJava Singles. The first is direct storage
 * access, set up by initialize with an endpoint, keys, bucket and region, where files are
 * addressed by name. The second is proxy access, set up by initializeProxy through a NetworkClient
 * and NetworkCipher, where files are addressed by user hash, app, device, counter and guid.
 */
package com.selrofen.networking

import com.selrofen.networking.model.FileProxyUploadResponse
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import okhttp3.OkHttpClient
import org.json.JSONException

private const val CONTENT_TYPE_DEFAULT = "binary/octet-stream"

interface SelrofenFileAPI {

    fun initialize(httpClient: OkHttpClient, endpoint: String, apiKey: String,
                   secretKey: String, bucket: String, region: String?): Boolean
    fun initializeProxy(networkClient: NetworkClient, httpClient: OkHttpClient, endpoint: String,
                        cipher: NetworkCipher, forceUseCertPinning: Boolean?): Boolean

    /**
     * The progress listener defaults to a no-op, so callers may omit it, and it receives the bytes
     * moved so far and the total file size.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun uploadFile(fileName: String, inputFile: File,
                   progressListener: (bytesUploaded: Long, fileSize: Long) -> Unit = {_, _ -> }): Single<Boolean>

    /**
     * A proxy upload resolves to a FileProxyUploadResponse instead of a Boolean, and vGroupID may
     * be null.
     */
    fun uploadFile(userIDHash: String, appID: String, devID: String, ctr: Long, inputFile: File,
                   guid: String, vGroupID: String?, progressListener: (bytesUploaded: Long, fileSize: Long) -> Unit = {_, _ -> }): Single<FileProxyUploadResponse>

    @Throws(UnsupportedEncodingException::class)
    fun downloadFile(fileName: String, outputFile: File,
                     progressListener: (bytesDownloaded: Long, fileSize: Long) -> Unit = {_, _ -> }): Single<Boolean>

    /**
     * A proxy download takes the same identity fields as a proxy upload, plus an optional domain.
     */
    @Throws(JSONException::class)
    fun downloadFile(userIDHash: String, appID: String, devID: String, ctr: Long, guid: String, domain: String?,
                     outputFile: File, progressListener: (bytesDownloaded: Long, fileSize: Long) -> Unit = {_, _ -> }): Single<Boolean>

    @Throws(UnsupportedEncodingException::class)
    fun doesFileExist(fileName: String): Single<Boolean>

    /**
     * Takes the same fileName used by the name-based upload, download and doesFileExist calls.
     */
    fun cancelFile(fileName: String)
}
