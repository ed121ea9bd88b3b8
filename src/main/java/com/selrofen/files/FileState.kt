/*
 * States of a file for download, encryption, decryption and upload, including in-progress and
 * failed ones.
 */
package com.selrofen.files

enum class FileState {
    NeedsDownload,
    Downloading,
    FailedDownload,

    Encrypted,
    Encrypting,
    FailedEncrypting,

    Decrypted,
    Decrypting,
    FailedDecrypting,

    Uploading,
    FailedUpload
}
