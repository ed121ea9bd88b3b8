/*
 * Declares cleanup hooks for decrypted files, in-progress downloads and decrypted-file locks.
 */
package com.selrofen.files

interface IFileManager {
    fun cleanupDecryptedFiles(includeLockedFiles: Boolean)

    fun cleanupInProgressFileDownloads()

    fun removeDecryptedFileLocks()
}
