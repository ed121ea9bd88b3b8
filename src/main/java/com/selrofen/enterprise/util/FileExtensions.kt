/*
 * Extension functions on FileManager that take an attachment or link image through download,
 * decryption, and hand-off to another app or an export screen. Work runs on RxJava's IO scheduler.
 * Each pipeline first reads the file state and skips work while that file is downloading,
 * encrypting or decrypting. viewFile and exportFile choose a step from the current FileState, and
 * downloadAndOpenAttachment chains into startFileDecryption. startFileDecryption then calls
 * openFileExternally on the main thread, which builds a share Uri and grants read access before
 * launching a view intent. The preview flag switches guid, size and key to the preview fields and
 * drops the hash.
 */
package com.selrofen.enterprise.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.messages.ExportFileActivity
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.files.FileDecryptionRequest
import com.selrofen.files.FileManager
import com.selrofen.files.FileState
import com.selrofen.proto.LinkProto
import com.selrofen.util.getDecryptedFile
import com.selrofen.util.decryptedFileDirectory

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

/**
 * Downloads the attachment or its preview in the background and, when asked, decrypts it right
 * after. The Boolean built in map is dropped by the empty success consumer, so callers see only
 * the effects on FileManager state and disk. The subscription is neither returned nor tracked.
 */
fun FileManager.downloadAttachment(
    context: Context,
    attachmentMetaData: AttachmentMetaData,
    decryptAfterDownloading: Boolean,
    shouldDisplayPreviewData: Boolean = false,
) {
    Observable.just(attachmentMetaData)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map { metaData ->
            val attachmentGuid = if (shouldDisplayPreviewData) metaData.previewGuid!! else metaData.guid
            val attachmentSize = if (shouldDisplayPreviewData) metaData.previewSize else metaData.size
            val fileKey = if (shouldDisplayPreviewData) metaData.previewKey else metaData.key
            // Preview downloads pass null instead of the stored hash, so only full files hand
            // downloadFile a hash.
            val fileHash = if (shouldDisplayPreviewData) null else metaData.fileHash
            val fileState = getFileState(attachmentGuid)
            // A file already downloading, encrypting or decrypting is left alone and the result is
            // false, so a repeated call does not start a second download here. Every other state,
            // Decrypted included, leads to a fresh downloadFile call.
            val downloaded = if (fileState != FileState.Downloading &&
                fileState != FileState.Encrypting &&
                fileState != FileState.Decrypting
            ) {
                var isDownloaded = downloadFile(
                    metaData.uploader,
                    attachmentGuid,
                    fileHash,
                    metaData.domain,
                    attachmentSize,
                )

                // Decryption only follows a successful download, and its success flag replaces the
                // result, so true means both steps succeeded.
                if (isDownloaded && decryptAfterDownloading) {
                    val encryptedFile = if (shouldDisplayPreviewData) {
                        context.getDecryptedFile(
                            attachmentGuid,
                            attachmentGuid,
                            "image/jpeg",
                        )
                    } else {
                        context.getDecryptedFile(metaData)
                    }

                    // The request reuses the parent directory and the file name of the path that
                    // getDecryptedFile returned.
                    val decryptedFileDir = encryptedFile.parentFile!!.absolutePath

                    val decryptionResult = decryptFile(
                        FileDecryptionRequest(
                            attachmentGuid,
                            fileKey,
                            decryptedFileDir,
                            encryptedFile.name,
                            true,
                        ),
                    )
                    isDownloaded = decryptionResult.success
                }
                isDownloaded
            } else {
                false
            }
            downloaded
        }.subscribe({}, { Timber.e(it) })
}

/**
 * Uses the same in-progress gating as downloadAttachment. After a successful download it hands off
 * to startFileDecryption with openAfterDecrypting true. The subscription has no handlers and is
 * not kept.
 */
fun FileManager.downloadAndOpenAttachment(
    context: Context,
    attachmentMetaData: AttachmentMetaData,
    shouldDisplayPreviewData: Boolean = false,
) {
    Observable.just(attachmentMetaData)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map { metaData ->
            val fileGuid = if (shouldDisplayPreviewData) metaData.previewGuid!! else metaData.guid
            val fileSize = if (shouldDisplayPreviewData) metaData.previewSize else metaData.size
            val fileHash = if (shouldDisplayPreviewData) null else metaData.fileHash
            val state = getFileState(fileGuid)
            if (state != FileState.Downloading && state != FileState.Encrypting && state != FileState.Decrypting) {
                val downloaded = downloadFile(metaData.uploader, fileGuid, fileHash, metaData.domain, fileSize)
                if (downloaded) {
                    // Decrypts using the caller's attachmentMetaData and the same preview flag, so
                    // the file that was downloaded is the one decrypted.
                    startFileDecryption(context, attachmentMetaData, true, shouldDisplayPreviewData)
                }
                downloaded
            } else {
                false
            }
        }.subscribe()
}

/**
 * Adapts a link image message for downloadAndDecryptFile, converting the protobuf ByteString key
 * into a byte array.
 */
fun FileManager.downloadLinkImageMeta(
    context: Context,
    uploader: SelrofenUserInterface?,
    linkImageMeta: LinkProto.LinkImageMeta,
): Disposable {
    // hasDomain tells an unset field apart from a set one, so an unset domain is passed as null
    // rather than the proto default value.
    val domain = if (linkImageMeta.hasDomain()) linkImageMeta.domain else null
    return downloadAndDecryptFile(
        context,
        uploader,
        linkImageMeta.guid,
        linkImageMeta.key.toByteArray(),
        linkImageMeta.fileHash,
        domain,
    )
}

/**
 * Returns the Disposable so the caller can cancel the work. The Single maps to true only when
 * decryption reports success and a file, but the success consumer ignores that value.
 */
fun FileManager.downloadAndDecryptFile(
    context: Context,
    uploader: SelrofenUserInterface?,
    guid: String,
    key: ByteArray,
    fileHash: String,
    domain: String?,
): Disposable {
    return Single.just(guid)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map { _ ->
            val fileState = getFileState(guid)
            // Only NeedsDownload and FailedDownload trigger a download. Any other state that is
            // not in progress counts as already on disk. For example, Encrypted or
            // FailedDecrypting go straight to decryption, while Decrypting yields false.
            val downloadedAndEncrypted = when {
                fileState == FileState.NeedsDownload || fileState == FileState.FailedDownload -> {
                    downloadFile(uploader, guid, fileHash, domain)
                }
                else -> fileState != FileState.Downloading && fileState != FileState.Encrypting && fileState != FileState.Decrypting
            }
            if (downloadedAndEncrypted) {
                // Output goes to the shared decrypted directory with the guid itself as the file
                // name, whereas attachments use the name from getDecryptedFile.
                val decryptionResult = decryptFile(
                    FileDecryptionRequest(
                        guid,
                        key,
                        context.decryptedFileDirectory.absolutePath,
                        guid,
                        true,
                    ),
                )
                decryptionResult.success && decryptionResult.decryptedFile != null
            } else {
                false
            }
        }.subscribe({}, { Timber.e(it) })
}

/**
 * Decrypts a downloaded file on the IO scheduler and, if openAfterDecrypting is set, opens it on
 * the main thread. With the preview flag, it uses the preview guid and key and takes the target
 * name from getDecryptedFile with a fixed image/jpeg type.
 */
fun FileManager.startFileDecryption(
    context: Context,
    metaData: AttachmentMetaData,
    openAfterDecrypting: Boolean,
    shouldDisplayPreviewData: Boolean = false,
) {
    Observable.just(metaData)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map { localMetaData ->
            val attachmentGuid = if (shouldDisplayPreviewData) localMetaData.previewGuid!! else localMetaData.guid
            val fileKey = if (shouldDisplayPreviewData) localMetaData.previewKey else localMetaData.key
            val encryptedFile = if (shouldDisplayPreviewData) {
                context.getDecryptedFile(attachmentGuid, attachmentGuid, "image/jpeg")
            } else {
                context.getDecryptedFile(localMetaData)
            }
            val decryptedFileDir = context.decryptedFileDirectory.absolutePath
            val decryptionRequest = FileDecryptionRequest(
                attachmentGuid,
                fileKey,
                decryptedFileDir,
                encryptedFile.name,
                true,
            )
            decryptFile(decryptionRequest)
        }.observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
            // If the decryption was not successful, check the state of the file to determine if it was already decrypted
            // If the decryption was successful, or the file was already decrypted, open the file externally
            if ((result.success || getFileState(metaData.guid) == FileState.Decrypted) && openAfterDecrypting) {
                openFileExternally(context, metaData)
            }
        }, { Timber.e(it) }).let { if (context is BaseActivity) context.activeUIBag?.add(it) }
}

/**
 * Resolves the decrypted file's path and share Uri, then delegates to the Uri overload. Its only
 * caller is the check for whether any handler exists.
 */
private fun FileManager.createIntentToOpenFileExternally(
    context: Context,
    metaData: AttachmentMetaData,
): Intent {
    val decryptedFile = context.getDecryptedFile(metaData)
    return createIntentToOpenFileExternally(metaData, getFileShareUri(decryptedFile))
}

/**
 * Builds an ACTION_VIEW intent typed with the attachment's mime type.
 * FLAG_GRANT_READ_URI_PERMISSION lets the receiving activity read the content Uri.
 */
private fun createIntentToOpenFileExternally(
    metaData: AttachmentMetaData,
    providerUri: Uri,
) = Intent(Intent.ACTION_VIEW).apply {
    setDataAndType(providerUri, metaData.mimeType)
    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

/**
 * True when at least one activity resolves the view intent. It does not check whether the
 * decrypted file exists.
 */
fun FileManager.isOpeningFileExternallyPossible(context: Context, metaData: AttachmentMetaData): Boolean {
    return createIntentToOpenFileExternally(context, metaData).resolveActivity(context.packageManager) != null
}

fun FileManager.openFileExternally(context: Context, metaData: AttachmentMetaData) {
    val decryptedFile = context.getDecryptedFile(metaData)
    val uri = getFileShareUri(decryptedFile)
    val appIntent = createIntentToOpenFileExternally(metaData, uri)

    // Try to open file with another application
    if (appIntent.resolveActivity(context.packageManager) != null) {
        // Grant read access to every application that can handle the file
        val resInfoList = context.packageManager
            .queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY)

        // queryIntentActivities can list several handlers, such as two viewers for one mime type.
        // Each package gets its own read grant on the same Uri, since the system may resolve the
        // intent to any of them.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // View file
        context.startActivity(appIntent)
    } else {
        // Shown when no installed activity resolves the intent for this mime type.
        Toast.makeText(context, context.getString(R.string.no_application_available), Toast.LENGTH_SHORT).show()
    }
}

/**
 * Maps the state to the next step. NeedsDownload and FailedDownload download and then open,
 * Encrypted and FailedDecrypting decrypt and then open, and Decrypted opens at once. Any other
 * state is only logged.
 */
fun FileManager.viewFile(state: FileState, metaData: AttachmentMetaData, context: Context) {
    when (state) {
        FileState.NeedsDownload -> {
            downloadAndOpenAttachment(context, metaData, false)
        }
        FileState.Encrypted -> {
            startFileDecryption(context, metaData, true)
        }
        FileState.Decrypted -> {
            openFileExternally(context, metaData)
        }
        FileState.FailedDownload -> {
            downloadAndOpenAttachment(context, metaData, false)
        }
        FileState.FailedDecrypting -> {
            startFileDecryption(context, metaData, true)
        }
        else -> Timber.d("Ignoring state: ${state.name}")
    }
}

/**
 * For Encrypted, Decrypted and FailedDecrypting the export screen opens directly. Missing or
 * failed downloads first start downloadAttachment with decryption turned on.
 */
fun FileManager.exportFile(state: FileState, metaData: AttachmentMetaData, context: Context) {
    when (state) {
        FileState.NeedsDownload,
        FileState.FailedDownload,
        -> {
            // downloadAttachment only schedules work on the IO scheduler and returns, so the next
            // line runs without waiting for the download or decryption to finish.
            downloadAttachment(context, metaData, true)
            ExportFileActivity.exportFile(context, metaData)
        }
        FileState.Encrypted,
        FileState.Decrypted,
        FileState.FailedDecrypting,
        -> {
            ExportFileActivity.exportFile(context, metaData)
        }
        else -> Timber.e("Ignoring state: ${state.name}")
    }
}

/**
 * Returns null when MimeTypeMap has no extension registered for the given type.
 */
fun getFileExtension(mimeType: String): String? {
    val mime = MimeTypeMap.getSingleton()
    return mime.getExtensionFromMimeType(mimeType)
}
