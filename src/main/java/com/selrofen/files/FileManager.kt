package com.selrofen.files

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.BaseColumns
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenS3AccessInfo
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenAmazonS3FileAPI
import com.selrofen.networking.SelrofenFileAPI
import com.selrofen.networking.SelrofenFileProxyAPI
import com.selrofen.networking.model.FileProxyUploadResponse
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.util.host
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import com.selrofen.util.FileType
import com.selrofen.util.decryptedFileDirectory
import com.selrofen.util.findDecryptedFile
import com.selrofen.util.getDecryptedFile
import com.selrofen.util.getEncryptedFile
import com.selrofen.util.getFileName
import com.selrofen.util.getMimeType
import com.selrofen.util.lockFileDirectory
import com.selrofen.util.temporaryFileDirectory
import com.selrofen.util.toFile
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/**
 * Host suffix string for Amazon S3 addresses, kept private to this file.
 */
private const val AMAZON_S3: String = "amazonaws.com"

/**
 * Keeps the local copies of message files: downloads and uploads them through the file API (direct
 * S3 storage or the file proxy, by the session's file API version), encrypts and decrypts them,
 * imports shared content, hands out share URIs and reports file state and progress.
 *
 * Encrypted files live in the encrypted file directory under their guid; decrypted files live in
 * the decrypted file directory under the guid plus an extension. A file's state follows from which
 * of the two exist, unless an operation on it is running or has failed.
 */
open class FileManager(
    private val context: Context,
    private val databaseAdapter: SelrofenDBAdapter,
    private val sessionManager: SessionManager,
    private val networkClient: NetworkClient,
    private val fileEncryptor: FileEncryptor = SelrofenFileEncryptor(),
    private val directFileApi: SelrofenFileAPI = SelrofenAmazonS3FileAPI.create(),
    private val proxyFileApi: SelrofenFileAPI = SelrofenFileProxyAPI.create()
) : IFileManager {

    companion object {
        /**
         * Authority of the SecureFileProvider declared in the manifest, after the package name.
         */
        const val FILE_PROVIDER_AUTHORITY_SUFFIX = ".securefileprovider"

        private const val PREVIEW_MIME_TYPE = "image/jpeg"
        private const val PREVIEW_EXTENSION = ".jpg"
        private const val JPEG_QUALITY = 85
    }

    /**
     * Running operations and failures by guid. Files with no entry take their state from disk.
     */
    private val transientStates = ConcurrentHashMap<String, FileState>()
    private val fileProgress = ConcurrentHashMap<String, Long>()
    private val stateSubject = PublishSubject.create<Pair<String, FileState>>().toSerialized()
    private val progressSubject = PublishSubject.create<Pair<String, Long>>().toSerialized()

    private var directApiReady = false
    private var proxyApiReady = false
    private var directEndpoint: String = ""
    private var temporarySharedFile: File? = null

    /**
     * Prepares the file APIs. The direct API needs the storage access info from login; the proxy API
     * goes through the configured server. usingLocalFileServer forces certificate pinning on (a
     * local server) or off; when it is null, pinning is used unless the host is Amazon S3.
     */
    @JvmOverloads
    fun initialize(s3AccessInfo: SelrofenS3AccessInfo?, usingLocalFileServer: Boolean? = null, fileServerRegion: String? = null) {
        if (s3AccessInfo != null && !s3AccessInfo.url.isNullOrEmpty()) {
            val usePinning = usingLocalFileServer ?: !host(s3AccessInfo.url).endsWith(AMAZON_S3, true)
            val httpClient = if (usePinning) networkClient.httpClient else networkClient.newHttpClient(false)
            directEndpoint = s3AccessInfo.url
            directApiReady = directFileApi.initialize(
                httpClient, s3AccessInfo.url, s3AccessInfo.apiKey ?: "", s3AccessInfo.secret ?: "",
                s3AccessInfo.bucketID ?: "", fileServerRegion ?: ""
            )
        }
        val config = networkClient.config
        if (config != null) {
            proxyApiReady = proxyFileApi.initializeProxy(
                networkClient, networkClient.httpClient, config.server.baseURL, config.networkCipher, usingLocalFileServer
            )
        }
        Timber.i("File manager initialized. Direct API: $directApiReady, proxy API: $proxyApiReady")
    }

    // STATE

    fun getFileState(guid: String): FileState {
        transientStates[guid]?.let { return it }
        return when {
            context.findDecryptedFile(guid) != null -> FileState.Decrypted
            context.getEncryptedFile(guid).exists() -> FileState.Encrypted
            else -> FileState.NeedsDownload
        }
    }

    /**
     * Bytes transferred so far for a running download or upload; 0 when none is running.
     */
    fun getFileProgress(guid: String): Long = fileProgress[guid] ?: 0L

    /**
     * Emits (guid, state) whenever a file's state changes.
     */
    fun stateEvents(): Observable<Pair<String, FileState>> = stateSubject.hide()

    /**
     * Emits (guid, bytes transferred) while files download or upload.
     */
    fun progressEvents(): Observable<Pair<String, Long>> = progressSubject.hide()

    private fun setState(guid: String, state: FileState?) {
        if (state == null) {
            transientStates.remove(guid)
        } else {
            transientStates[guid] = state
        }
        stateSubject.onNext(Pair(guid, state ?: getFileState(guid)))
    }

    private fun onProgress(guid: String, bytes: Long) {
        fileProgress[guid] = bytes
        progressSubject.onNext(Pair(guid, bytes))
    }

    // DOWNLOAD

    /**
     * Downloads the encrypted file for guid, unless it is already on disk. A file with a domain goes
     * through the file proxy (file API version 2 and up), where the uploader's domain stands in for
     * a missing one; other files come from direct storage. The download is checked against fileHash
     * when one is given. While it runs, the guid and expected size are kept in the database so an
     * interrupted download can be cleaned up later.
     *
     * @return true when the encrypted file is on disk afterwards
     */
    @JvmOverloads
    fun downloadFile(uploader: SelrofenUserInterface?, guid: String, fileHash: String?, domain: String?, size: Long = -1L): Boolean {
        val encryptedFile = context.getEncryptedFile(guid)
        if (encryptedFile.exists() && transientStates[guid] != FileState.Downloading) {
            return true
        }
        if (transientStates[guid] == FileState.Downloading) {
            Timber.w("File $guid is already downloading")
            return false
        }
        val session = activeSession()
        if (session == null) {
            Timber.e("Unable to download file $guid without a session")
            return false
        }

        setState(guid, FileState.Downloading)
        addInProgressDownload(guid, size)
        val partialFile = File(context.temporaryFileDirectory, "$guid.download")
        val fileDomain = domain?.takeIf { it.isNotEmpty() } ?: uploader?.domain?.takeIf { it.isNotEmpty() }
        val progress: (Long, Long) -> Unit = { bytes, _ -> onProgress(guid, bytes) }

        val downloaded = try {
            if (session.fileApiVersion >= 2 && fileDomain != null && proxyApiReady) {
                proxyFileApi.downloadFile(
                    session.usernameHash, session.appID, session.deviceID, session.sessionID,
                    guid, fileDomain, partialFile, progress
                ).blockingGet()
            } else if (directApiReady) {
                directFileApi.downloadFile(guid, partialFile, progress).blockingGet()
            } else {
                Timber.e("No file API is ready to download $guid")
                false
            }
        } catch (e: Exception) {
            Timber.e(e, "Download of $guid failed")
            false
        }

        val verified = downloaded && partialFile.exists() && hashMatches(partialFile, fileHash) &&
            partialFile.renameTo(encryptedFile)
        partialFile.delete()
        removeInProgressDownload(guid)
        fileProgress.remove(guid)
        if (verified) {
            setState(guid, null)
        } else {
            Timber.e("Unable to download file $guid")
            setState(guid, FileState.FailedDownload)
        }
        return verified
    }

    private fun hashMatches(file: File, fileHash: String?): Boolean {
        if (fileHash.isNullOrEmpty()) {
            return true
        }
        val actualHash = try {
            fileEncryptor.hashFile(file)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        if (!fileHash.equals(actualHash, ignoreCase = true)) {
            Timber.e("Downloaded file hash does not match the expected hash")
            return false
        }
        return true
    }

    /**
     * Stops a running transfer of guid and forgets its state.
     */
    fun cancelFileRequest(guid: String) {
        directFileApi.cancelFile(guid)
        proxyFileApi.cancelFile(guid)
        fileProgress.remove(guid)
        setState(guid, null)
    }

    /**
     * Removes partial files of downloads that were still running when the app last stopped.
     */
    override fun cleanupInProgressFileDownloads() {
        val db = databaseAdapter.writableDatabase
        val guids = ArrayList<String>()
        db.query(Schema.TABLE_NAME, arrayOf(Schema.KEY_guid), null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                guids.add(cursor.getString(0))
            }
        }
        guids.filter { transientStates[it] != FileState.Downloading }.forEach { guid ->
            Timber.i("Removing interrupted download $guid")
            File(context.temporaryFileDirectory, "$guid.download").delete()
            removeInProgressDownload(guid)
        }
    }

    private fun addInProgressDownload(guid: String, size: Long) {
        val values = ContentValues()
        values.put(Schema.KEY_guid, guid)
        values.put(Schema.KEY_size, size)
        databaseAdapter.writableDatabase.insertWithOnConflict(Schema.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun removeInProgressDownload(guid: String) {
        databaseAdapter.writableDatabase.delete(Schema.TABLE_NAME, "${Schema.KEY_guid} = ?", arrayOf(guid))
    }

    // ENCRYPTION

    /**
     * Encrypts the input file into the encrypted file directory under a fresh key, using the
     * requested guid or a new one.
     */
    fun encryptFile(request: FileEncryptionRequest): FileEncryptionResult {
        val inputFile = File(request.inputFile)
        if (!inputFile.exists()) {
            Timber.e("File to encrypt does not exist")
            return FileEncryptionResult(false)
        }
        val guid = request.guid?.takeIf { it.isNotEmpty() } ?: fileEncryptor.generateGuid()
        val encryptedFile = context.getEncryptedFile(guid)
        val key = fileEncryptor.generateDecryptionKey()
        setState(guid, FileState.Encrypting)
        val result = try {
            if (fileEncryptor.encryptFile(inputFile, encryptedFile, key)) {
                val hash = fileEncryptor.hashFile(encryptedFile)
                if (hash != null) FileEncryptionResult(true, encryptedFile.absolutePath, guid, hash, key) else null
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        if (result == null) {
            encryptedFile.delete()
            setState(guid, FileState.FailedEncrypting)
            return FileEncryptionResult(false, guid = guid)
        }
        setState(guid, null)
        return result
    }

    /**
     * Decrypts the encrypted file of the request's guid into the output folder. An existing output
     * file is kept, and counts as success, unless overwrite is set.
     */
    fun decryptFile(request: FileDecryptionRequest): FileDecryptionResult {
        val outputFolder = File(request.outputFolder)
        outputFolder.mkdirs()
        val outputFile = File(outputFolder, request.outputFileName)
        if (outputFile.exists() && !request.overwrite) {
            return FileDecryptionResult(true, outputFile)
        }
        val encryptedFile = context.getEncryptedFile(request.guid)
        if (!encryptedFile.exists()) {
            Timber.e("No encrypted file to decrypt for ${request.guid}")
            setState(request.guid, FileState.FailedDecrypting)
            return FileDecryptionResult(false)
        }
        setState(request.guid, FileState.Decrypting)
        // Decrypts to a temporary file of its own first, so a failure never leaves a partial output file, and a
        // decryption of the same file at the same time (two screens loading one vault) neither shares it nor finds
        // the output file missing: the rename replaces it at once.
        val partialFile = File.createTempFile("decrypting", ".part", outputFolder)
        val decrypted = try {
            fileEncryptor.decryptFile(encryptedFile, partialFile, request.decryptionKey) && partialFile.renameTo(outputFile)
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
        partialFile.delete()
        return if (decrypted) {
            setState(request.guid, null)
            FileDecryptionResult(true, outputFile)
        } else {
            setState(request.guid, FileState.FailedDecrypting)
            FileDecryptionResult(false)
        }
    }

    // UPLOAD

    /**
     * Uploads the encrypted file of guid to direct storage. The domain of the response is the
     * storage endpoint.
     */
    fun uploadFile(guid: String): FileUploadResponse {
        val encryptedFile = context.getEncryptedFile(guid)
        if (!directApiReady || !encryptedFile.exists()) {
            Timber.e("Unable to upload $guid: API ready $directApiReady, file exists ${encryptedFile.exists()}")
            setState(guid, FileState.FailedUpload)
            return FileUploadResponse(false)
        }
        setState(guid, FileState.Uploading)
        val uploaded = try {
            directFileApi.uploadFile(guid, encryptedFile) { bytes, _ -> onProgress(guid, bytes) }.blockingGet()
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
        fileProgress.remove(guid)
        setState(guid, if (uploaded) null else FileState.FailedUpload)
        return FileUploadResponse(uploaded, if (uploaded) directEndpoint else "")
    }

    /**
     * Uploads the encrypted file of guid through the file proxy.
     *
     * @return the proxy's response, or null on failure
     */
    fun uploadFileWithProxy(guid: String, vGroupID: String): FileProxyUploadResponse? =
        when (val result = uploadFileWithProxyWithResponse(guid, vGroupID)) {
            is SelrofenResult.Success -> result.value
            else -> null
        }

    /**
     * Uploads the encrypted file of guid through the file proxy. The proxy names the stored file:
     * when it returns another guid, the local copies are renamed to it.
     */
    fun uploadFileWithProxyWithResponse(guid: String, vGroupID: String): SelrofenResult<FileProxyUploadResponse> {
        val encryptedFile = context.getEncryptedFile(guid)
        val session = activeSession()
        if (session == null || !proxyApiReady || !encryptedFile.exists()) {
            setState(guid, FileState.FailedUpload)
            return SelrofenResult.Error(IllegalStateException("Unable to upload $guid through the file proxy"))
        }
        setState(guid, FileState.Uploading)
        return try {
            val response = proxyFileApi.uploadFile(
                session.usernameHash, session.appID, session.deviceID, session.sessionID,
                encryptedFile, guid, vGroupID
            ) { bytes, _ -> onProgress(guid, bytes) }.blockingGet()
            fileProgress.remove(guid)
            setState(guid, null)
            if (response.guid.isNotBlank() && response.guid != guid) {
                renameLocalFiles(guid, response.guid)
            }
            SelrofenResult.Success(response)
        } catch (e: Exception) {
            Timber.e(e, "Proxy upload of $guid failed")
            fileProgress.remove(guid)
            setState(guid, FileState.FailedUpload)
            SelrofenResult.Error(e)
        }
    }

    private fun renameLocalFiles(oldGuid: String, newGuid: String) {
        context.getEncryptedFile(oldGuid).renameTo(context.getEncryptedFile(newGuid))
        context.findDecryptedFile(oldGuid)?.let { decrypted ->
            val newName = if (decrypted.extension.isEmpty()) newGuid else "$newGuid.${decrypted.extension}"
            decrypted.renameTo(File(decrypted.parentFile, newName))
        }
    }

    // LOCAL FILES

    /**
     * Copies shared content into a new decrypted file. Images may be scaled down by the large image
     * mode, and a large image gets a JPEG preview when the large file improvements are on, so
     * receivers can show it before downloading the whole file.
     */
    fun importFile(request: FileImportRequest): FileImportResult {
        val contentResolver = context.contentResolver
        val fileName = request.fileName?.takeIf { it.isNotEmpty() } ?: request.uri.getFileName(contentResolver)
        val mimeType = request.mimeType?.takeIf { it.isNotEmpty() } ?: request.uri.getMimeType(contentResolver)
        val size = contentSize(request.uri)
        if (request.maxFileSize > 0 && size > request.maxFileSize) {
            Timber.w("File of $size bytes is larger than the maximum of ${request.maxFileSize}")
            return FileImportResult(false, request.uri, fileName = fileName, mimeType = mimeType, fileSize = size, sizeTooLarge = true)
        }

        val guid = fileEncryptor.generateGuid()
        val importedFile = context.getDecryptedFile(guid, fileName, mimeType)
        val copied = try {
            contentResolver.openInputStream(request.uri)?.use { it.toFile(importedFile) } ?: false
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
        if (!copied) {
            importedFile.delete()
            return FileImportResult(false, request.uri, fileName = fileName, mimeType = mimeType)
        }

        val isScalableImage = mimeType.startsWith("image") && !mimeType.equals("image/gif", true)
        if (isScalableImage) {
            val maxDimension = when (request.largeImageAttachmentsMode) {
                LargeImageAttachmentsMode.ORIGINAL -> 0
                LargeImageAttachmentsMode.OPTIMIZED -> LargeImageAttachmentsMode.MAX_THUMBNAIL_SIZE * 2
                LargeImageAttachmentsMode.DATASAVER -> LargeImageAttachmentsMode.MAX_THUMBNAIL_SIZE
            }
            if (maxDimension > 0) {
                scaleImage(importedFile, importedFile, maxDimension, mimeType)
            }
        }

        var previewGuid = ""
        var previewFileName = ""
        var previewFileSize = 0L
        if (isScalableImage && request.isLargeFileImprovementsEnabled && request.maxAutoDownloadSize >= 0 &&
            importedFile.length() > request.maxAutoDownloadSize
        ) {
            val newPreviewGuid = fileEncryptor.generateGuid()
            val previewFile = context.getDecryptedFile(newPreviewGuid + PREVIEW_EXTENSION)
            if (scaleImage(importedFile, previewFile, LargeImageAttachmentsMode.MAX_THUMBNAIL_SIZE, PREVIEW_MIME_TYPE)) {
                previewGuid = newPreviewGuid
                previewFileName = previewFile.name
                previewFileSize = previewFile.length()
            }
        }

        return FileImportResult(
            true, request.uri, guid, fileName, mimeType, importedFile.length(),
            previewFileName = previewFileName, previewGuid = previewGuid, previewFileSize = previewFileSize
        )
    }

    private fun contentSize(uri: Uri): Long {
        if (uri.scheme == "file") {
            return File(uri.path ?: "").length()
        }
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else -1L
            } ?: -1L
        } catch (e: Exception) {
            Timber.e(e)
            -1L
        }
    }

    /**
     * Writes source scaled down to fit maxDimension, or copied unchanged when it already fits.
     */
    private fun scaleImage(source: File, destination: File, maxDimension: Int, mimeType: String): Boolean {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false
        }
        val largest = maxOf(bounds.outWidth, bounds.outHeight)
        if (largest <= maxDimension) {
            return source == destination || source.copyRecursively(destination, true)
        }
        var sampleSize = 1
        while (largest / (sampleSize * 2) >= maxDimension) {
            sampleSize *= 2
        }
        val decoded = BitmapFactory.decodeFile(source.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return false
        val scale = maxDimension.toFloat() / maxOf(decoded.width, decoded.height)
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt().coerceAtLeast(1), (decoded.height * scale).toInt().coerceAtLeast(1), true)
        } else {
            decoded
        }
        val format = if (mimeType.equals("image/png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val written = try {
            destination.outputStream().use { scaled.compress(format, JPEG_QUALITY, it) }
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
        if (scaled !== decoded) scaled.recycle()
        decoded.recycle()
        return written
    }

    /**
     * A content URI that other apps may read for the file. The file is locked, so it stays on disk
     * while the app is in the background and the other app is still reading it.
     */
    fun getFileShareUri(file: File): Uri {
        try {
            File(context.lockFileDirectory, file.name).createNewFile()
        } catch (e: Exception) {
            Timber.e(e, "Unable to lock shared file")
        }
        return FileProvider.getUriForFile(context, context.packageName + FILE_PROVIDER_AUTHORITY_SUFFIX, file)
    }

    /**
     * A new empty file in the temporary directory, with an extension for the given media type.
     */
    @JvmOverloads
    fun createTemporaryFile(fileType: FileType? = null): File {
        val extension = when (fileType) {
            FileType.IMAGE -> ".jpg"
            FileType.VIDEO -> ".mp4"
            FileType.AUDIO -> ".m4a"
            null -> ""
        }
        return File.createTempFile("tmp", extension, context.temporaryFileDirectory)
    }

    /**
     * A temporary file that another app (a camera, for example) may write to, as a share URI. Only
     * the latest one is kept; deleteTemporarySharedFile removes it.
     */
    fun createTemporarySharedFile(fileType: FileType): Uri {
        deleteTemporarySharedFile()
        val file = createTemporaryFile(fileType)
        temporarySharedFile = file
        return FileProvider.getUriForFile(context, context.packageName + FILE_PROVIDER_AUTHORITY_SUFFIX, file)
    }

    fun deleteTemporarySharedFile() {
        temporarySharedFile?.delete()
        temporarySharedFile = null
    }

    /**
     * Deletes the decrypted copies of guid, and its encrypted file too when deleteEncrypted is set.
     */
    fun deleteFiles(guid: String, deleteEncrypted: Boolean) {
        context.decryptedFileDirectory.listFiles()?.forEach {
            if (it.isFile && it.nameWithoutExtension == guid) {
                File(context.lockFileDirectory, it.name).delete()
                it.delete()
            }
        }
        if (deleteEncrypted) {
            context.getEncryptedFile(guid).delete()
        }
        setState(guid, null)
    }

    /**
     * Deletes the decrypted files. Files locked by getFileShareUri are kept unless immediate is set,
     * in which case the locks go as well.
     */
    override fun cleanupDecryptedFiles(immediate: Boolean) {
        val lockDirectory = context.lockFileDirectory
        val lockedNames = lockDirectory.list()?.toSet() ?: emptySet()
        context.decryptedFileDirectory.listFiles()?.forEach {
            if (it.isFile && (immediate || it.name !in lockedNames)) {
                it.delete()
            }
        }
        if (immediate) {
            removeDecryptedFileLocks()
        }
    }

    override fun removeDecryptedFileLocks() {
        context.lockFileDirectory.listFiles()?.forEach { it.delete() }
    }

    private fun activeSession(): Session? =
        if (sessionManager.isLoggedIn) sessionManager.activeSession else null

    /**
     * Downloads in progress: the guid and the expected size of each, so interrupted downloads can be
     * found after a restart.
     */
    class Schema : BaseColumns {
        companion object {
            const val TABLE_NAME = "Selrofen_File_Download_Size"
            const val KEY_guid = "guid"
            const val KEY_size = "size"
            val CREATE_TABLE: String = String.format(
                "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s INTEGER);",
                TABLE_NAME, KEY_guid, KEY_size
            )
        }
    }
}
