/*
 * Declares the operations on a per-group file vault: reading it, deleting it, and adding,
 * renaming, moving or removing its folders, files and links. Most operations are asynchronous and
 * yield a FileVaultPair through a Single. Deleting the vault and checking whether file management
 * is enabled answer synchronously. Failures tied to a folder are modelled by the nested
 * FileManagementError family, and each error carries that folder.
 */
package com.selrofen.files

import com.lanbetro.selrofen.FileParams
import com.selrofen.proto.FileVaultProto
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto
import io.reactivex.rxjava3.core.Single

interface FileVaultManager {
    fun getFileVault(vGroupID: String): Single<FileVaultPair>

    /**
     * Unlike the other vault operations, this answers synchronously with a Boolean instead of a
     * Single.
     */
    fun deleteFileVault(vGroupID: String): Boolean

    fun addFolderToFileVault(vGroupID: String, folderName: String, parent: FileVaultProto.FileVaultFolder): Single<FileVaultPair>

    fun addFileToFileVault(vGroupID: String, fileParams: FileParams, parent: FileVaultProto.FileVaultFolder): Single<FileVaultPair>

    /**
     * Bulk variant with no parent folder parameter; it takes message file bodies rather than
     * FileParams.
     */
    fun addFilesToFileVault(vGroupID: String, files: List<MessageProto.MessageBody.File>): Single<FileVaultPair>

    fun addLinksToFileVault(vGroupID: String, links: List<LinkProto.Link>, linkImageMeta: LinkProto.LinkImageMeta?): Single<FileVaultPair>

    fun removeFilesAndLinksFromFileVault(vGroupID: String, files: List<MessageProto.MessageBody.File>, links: List<LinkProto.Link>): Single<FileVaultPair>

    fun renameFileInFileVault(vGroupID: String, fileToRename: MessageProto.MessageBody.File, newFileName: String): Single<FileVaultPair>

    /**
     * Identifies the file by its guid string rather than by a file proto.
     */
    fun updateExistingFileInFileVault(vGroupID: String, guid: String, newFileName: String): Single<FileVaultPair>

    fun renameFolderFromFileVault(vGroupID: String, folderToRename: FileVaultProto.FileVaultFolder, newFolderName: String): Single<FileVaultPair>

    fun deleteFileFromFileVault(vGroupID: String, fileToDelete: MessageProto.MessageBody.File): Single<FileVaultPair>

    fun deleteFolderFromFileVault(vGroupID: String, folderToDelete: FileVaultProto.FileVaultFolder): Single<FileVaultPair>

    fun moveExistingFileInFileVault(vGroupID: String, fileToMove: MessageProto.MessageBody.File, destinationFolder: FileVaultProto.FileVaultFolder): Single<FileVaultPair>

    fun moveExistingFolderInFileVault(vGroupID: String, sourceFolder: FileVaultProto.FileVaultFolder, destinationFolder: FileVaultProto.FileVaultFolder): Single<FileVaultPair>

    /**
     * Emits a Boolean rather than a FileVaultPair.
     */
    fun updateFileVaultInfo(vGroupID: String, fileVaultInfo: MessageProto.MessageBody.Control.FileVaultInfo): Single<Boolean>

    fun isFileManagementEnabled(): Boolean

    /**
     * errorMessage is also passed to Exception, so message returns the same text; parentFolder is
     * kept so a handler can tell which folder the error concerns.
     */
    sealed class FileManagementError(val errorMessage: String, val parentFolder: FileVaultProto.FileVaultFolder): Exception(errorMessage) {
        class FolderNameAlreadyExistsInFolder(val folderName: String, parentFolder: FileVaultProto.FileVaultFolder): FileManagementError(
            "$folderName already exists in ${parentFolder.name}", parentFolder)
        class FileNameAlreadyExistsInFolder(val fileName: String, parentFolder: FileVaultProto.FileVaultFolder): FileManagementError(
            "$fileName already exists in ${parentFolder.name}", parentFolder)
        class FileUploadFailed(val fileName: String, parentFolder: FileVaultProto.FileVaultFolder): FileManagementError(
            "$fileName failed to upload to ${parentFolder.name}", parentFolder
        )
        /**
         * The move variants use a fixed explanatory sentence that names only the moved item,
         * unlike the shorter messages above that also name the parent folder.
         */
        class MoveFolderNameAlreadyExistsInFolder(val folderName: String, parentFolder: FileVaultProto.FileVaultFolder): FileManagementError(
            "The folder $folderName can’t be moved to that location because there is already a folder with that name.", parentFolder)
        class MoveFileNameAlreadyExistsInFolder(val fileName: String, parentFolder: FileVaultProto.FileVaultFolder): FileManagementError(
            "The file $fileName can’t be moved to that location because there is already a file with that name.", parentFolder)
    }

}
