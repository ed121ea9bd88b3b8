/*
 * Manages app-private storage for encrypted, decrypted, temporary and lock files, and builds
 * protobuf file messages from FileParams. Each directory property creates its directory on every
 * access. A decrypted file is named "guid.ext": the extension comes from the given file name or,
 * failing that, from the MIME type. findDecryptedFile depends on this scheme, since it matches a
 * file's name without its extension against the guid. Helpers for Uri names and MIME types,
 * copying, hashing and file naming share one style: failures are logged and reported as false or
 * as a fallback value.
 */
package com.selrofen.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.google.protobuf.ByteString
import com.lanbetro.selrofen.FileParams
import com.selrofen.proto.MessageProto
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import timber.log.Timber

private val directoryEncrypted = "enc"
private val directoryDecrypted = "dec"
private val directoryDecryptedLocks = "locks"
private val directoryTemporary = "tmp"

/**
 * Sits beside filesDir under the app data root; unlike the directory properties below, it does not
 * call mkdirs.
 */
fun Context.databaseDirectory(): File = File(filesDir.parentFile, "databases")

/**
 * Encrypted files are stored in this location.
 */
val Context.encryptedFileDirectory: File
    get() = File(filesDir, directoryEncrypted).apply {
        // Runs on every read of the property, and its result is ignored.
        mkdirs()
    }

/**
 * Decrypted files are stored in this location.
 */
val Context.decryptedFileDirectory: File
    get() = File(cacheDir, directoryDecrypted).apply {
        mkdirs()
    }

/**
 * Directory for temporary files inside the cache.
 */
val Context.temporaryFileDirectory: File
    get() = File(cacheDir, directoryTemporary).apply {
        mkdirs()
    }

/**
 * Lock files are kept in their own directory inside the decrypted file directory.
 */
val Context.lockFileDirectory: File
    get() = File(decryptedFileDirectory, directoryDecryptedLocks).apply {
        mkdirs()
    }

fun Context.getEncryptedFile(guid: String): File {
    return File(encryptedFileDirectory, guid)
}

/**
 * Scans the directory linearly and returns the first entry whose name without its extension equals
 * the guid, so "abc.jpg" is found for "abc". Returns null when nothing matches or when listFiles
 * returns null.
 */
fun Context.findDecryptedFile(guid: String): File? {
    decryptedFileDirectory.listFiles()?.forEach {
        if (it.nameWithoutExtension == guid) return it
    }
    // Not found
    return null
}

fun Context.getDecryptedFile(fileName: String): File {
    return File(decryptedFileDirectory, fileName)
}

fun Context.getDecryptedFile(params: FileParams): File {
    return File(decryptedFileDirectory, params.decryptedFileName)
}

fun Context.getDecryptedFile(metaData: MessageProto.MessageBody.File.Metadata): File {
    return File(decryptedFileDirectory, metaData.decryptedFileName)
}

/**
 * Resolves to the same path as the decryptedFileName properties for equal inputs.
 */
fun Context.getDecryptedFile(guid: String, givenFileName: String, mimeType: String?): File =
    File(decryptedFileDirectory, generateDecryptedFileName(guid, givenFileName, mimeType))

/**
 * File name to use for file after it has been decrypted to disk.
 */
val FileParams.decryptedFileName: String
    get() = generateDecryptedFileName(guid, fileName, mimeType)

val MessageProto.MessageBody.File.Metadata.decryptedFileName: String
    get() = generateDecryptedFileName(guid, name, mimetype)

/**
 * Reads the size from the decrypted file on disk, so that file should already exist under
 * decryptedFileName. File.length gives 0 for a missing file.
 */
fun FileParams.toFile(context: Context): MessageProto.MessageBody.File {
    val decFile = context.getDecryptedFile(this.decryptedFileName)
    var metaData = MessageProto.MessageBody.File.Metadata.newBuilder()
            .setName(this.fileName)
            .setMimetype(this.mimeType)
            .setSize(decFile.length())
            .setComment("")
            .setGuid(guid)
            .setKey(ByteString.copyFrom(this.decryptionKey))
            .setFileHash(this.encryptedFileHash)
    var previewData: MessageProto.MessageBody.File.PreviewData.Builder? = null
    // Preview data is created only for a non-empty previewGuid. The later size, key and domain
    // setters use ?. and are skipped without it.
    this.previewGuid.let { guid ->
        if (!guid.isNullOrEmpty()) {
            previewData = MessageProto.MessageBody.File.PreviewData.newBuilder()
                    .setGuid(guid)
        }
    }
    if (previewSize != 0L) {
        previewData?.setSize(previewSize)
    }
    previewDecryptionKey.let { key ->
        if (key.isNotEmpty()) {
            previewData?.setKey(ByteString.copyFrom(key))
        }
    }
    this.domain?.let { domain ->
        metaData = metaData.setDomain(domain)
        previewData?.setDomain(domain)
    }
    // Upload user and timestamp are set together, and only when a user is present.
    if (!this.uploadedByUser.isNullOrEmpty()) {
        metaData = metaData.setUploadedByUser(uploadedByUser)
                .setUploadedTimestamp(uploadedTimestamp)
    }
    val messageFile = MessageProto.MessageBody.File.newBuilder()
            .setFileMetadata(metaData.build())
    val previewFile = previewData?.build()
    previewFile?.let {
        messageFile.setPreviewData(it)
    }
    // Images and untyped binaries get a bounds-only decode. With inJustDecodeBounds, decodeFile
    // returns no bitmap, but the apply block still runs and reads the size and type from options.
    if (mimeType.startsWith("image") || mimeType.equals("application/octet-stream", ignoreCase = true)) {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(decFile.absolutePath, options).apply {
            val width = options.outWidth
            val height = options.outHeight
            if (!TextUtils.isEmpty(options.outMimeType) && !mimeType.equals(options.outMimeType, ignoreCase = true)) {
                // Overwrites the receiver's mimeType with the decoded type, for example
                // "application/octet-stream" becoming "image/png".
                mimeType = options.outMimeType
            }
            val imageMetadata = MessageProto.MessageBody.File.ImageMeta.newBuilder()
                    .setWidth(width.toLong())
                    .setHeight(height.toLong())
            // An empty ScreenshotMeta serves as a marker.
            if (this@toFile.isScreenshot) {
                imageMetadata.screenshotMeta = MessageProto.MessageBody.File.ScreenshotMeta.newBuilder().build()
            }
            messageFile.imageMetadata = imageMetadata.build()
        }
    } else if (this.audioDuration > 0L) {
        messageFile.setAudioMetadata(MessageProto.MessageBody.File.AudioMeta.newBuilder()
                .setDuration(this.audioDuration)
                .build())
    }
    return messageFile.build()
}

fun Context.getDownloadsDirectory(): File {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply {
        mkdirs()
    }
}

fun Uri.getFileName(contentResolver: ContentResolver): String {
    Timber.d("Generating file name from Uri: $this")
    Timber.d("LastPathSegment is: ${this.lastPathSegment}")
    // File URIs use the last path segment. Other schemes query DISPLAY_NAME and fall back to ""
    // when the cursor is null or has no rows.
    var fileName = if (this.scheme?.startsWith("file") == true) {
        Timber.d("Using lastPathSegment as fileName: ${this.lastPathSegment}")
        this.lastPathSegment ?: ""
    } else {
        contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            return@use if (it.moveToFirst()) {
                val displayName: String = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                Timber.d("Using contentResolver result as fileName: $displayName")
                displayName
            } else {
                ""
            }
        } ?: ""
    }
    // Names without a dot get an extension from getMimeType, so "photo" with "image/jpeg" becomes
    // "photo.jpg". An empty name becomes ".jpg".
    if (!fileName.contains('.')) {
        Timber.d("Adding extension to filename: $fileName")
        fileName += MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType(contentResolver))?.let { ".$it" } ?: ""
    }
    return fileName
}

fun Uri.getMimeType(contentResolver: ContentResolver): String {
    Timber.d("Generating mimeType for Uri: $this")
    // Tries the resolver first, then the extension in the URI string. If both fail, it returns
    // "application/octet-stream".
    val mimeType = contentResolver.getType(this) ?: run {
        val extension = MimeTypeMap.getFileExtensionFromUrl(this.toString())
        if (extension != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else {
            null
        }
    }
    return mimeType ?: "application/octet-stream"
}

@JvmOverloads
fun File.copy(destination: File, overwrite: Boolean = false): Boolean {
    return try {
        // Copies with a 1024-byte buffer. An existing destination without overwrite throws, is
        // caught and yields false.
        val output = this.copyTo(destination, overwrite, 1024)
        output.exists()
    } catch (e: Exception) {
        Timber.e(e)
        false
    }
}

/**
 * Tries "name (1).ext", "name (2).ext" and so on until a name is free. Only a path is returned;
 * nothing is created on disk.
 */
fun File.renameIfExists(): File {
    if (exists()) {
        var counter = 0;
        var newFile: File
        do {
            counter++
            newFile = File(parentFile, "$nameWithoutExtension ($counter).$extension")
        } while (newFile.exists())
        return newFile
    }
    return this
}

fun InputStream.toFile(destination: File): Boolean {
    return try {
        // The destination is truncated and closed by use. The receiver stream is left open for the
        // caller.
        destination.outputStream().use { this.copyTo(it) }
        destination.exists()
    } catch (e: Exception) {
        Timber.e(e)
        false
    }
}

@JvmOverloads
fun getSelectionIntent(mimeType: String = "*/*"): Intent {
    // Asks for a single openable item from local storage only, of the given MIME type.
    return Intent().apply {
        action = Intent.ACTION_GET_CONTENT
        type = mimeType
        addCategory(Intent.CATEGORY_OPENABLE)
        putExtra(Intent.EXTRA_LOCAL_ONLY, true)
    }
}

@Throws(IOException::class)
fun String.sanitize(): String {
    // Drops right-to-left override characters, then keeps the text after the last '/', so
    // "dir/name.txt" becomes "name.txt".
    return this.filter {
        it.directionality != CharDirectionality.RIGHT_TO_LEFT_OVERRIDE
    }.substringAfterLast("/")
}

fun String.validateGuid(): Boolean {
    // Returns true when the string parses as a UUID and false on any exception.
    return try {
        UUID.fromString(this) != null
    } catch (e: Exception) {
        false
    }
}

@Throws(IOException::class, NoSuchAlgorithmException::class)
fun File.hash(algorithm: String): ByteArray =
        MessageDigest.getInstance(algorithm).run {
            // DigestInputStream updates the digest as it reads. The empty loop only drains the
            // file, so digest() then covers every byte.
            DigestInputStream(this@hash.inputStream(), this)
                    .use {
                        val buff = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (it.read(buff, 0, DEFAULT_BUFFER_SIZE) != -1) {
                        }
                    }
            digest()
        }

fun generateDecryptedFileName(guid: String, givenFileName: String, mimeType: String?): String {
    var extension = ""
    if (givenFileName.isNotEmpty()) {
        // A dot at index 0 is not treated as a separator. So "report.pdf" gives "guid.pdf", while
        // ".hidden" falls through to the MIME type.
        val dotIndex = givenFileName.lastIndexOf(".")
        if (dotIndex > 0) {
            extension = givenFileName.substring(dotIndex + 1)
        }
    }
    // With "image/png" this gives "guid.png". If there is no MIME type either, the bare guid is
    // returned.
    if (extension.isEmpty()) {
        if (!mimeType.isNullOrEmpty()) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""
        }
    }
    return if (extension.isNotEmpty()) {
        "$guid.$extension"
    } else {
        guid
    }
}

fun generatePlaintextFileName(fileName: String, mimeType: String?): String {
    val dotIndex = fileName.lastIndexOf(".")
    val name: String
    var extension: String
    // Splits at the last dot. "a.b.txt" gives name "a.b" and extension "txt", while ".env" stays
    // whole.
    if (dotIndex > 0) {
        name = fileName.substring(0, dotIndex)
        extension = fileName.substring(dotIndex + 1)
    } else {
        name = fileName
        extension = ""
    }
    // "notes" with "text/plain" becomes "notes.txt".
    if (extension.isEmpty()) {
        if (!mimeType.isNullOrEmpty()) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""
        }
    }
    return if (extension.isNotEmpty()) {
        "$name.$extension"
    } else {
        name
    }
}
