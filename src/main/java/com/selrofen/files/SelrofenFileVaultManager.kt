/*
 * Keeps, per conversation (vGroupID), an encrypted protobuf FileVault of files, links and a folder
 * tree, and one SQLite row with the guid, key, hash and domain needed to fetch it. Editing methods
 * load the vault via getFileVault, change a builder copy after collision checks, upload it with
 * encryptAndUploadFileVault and append FileMgtAction records to the returned FileVaultInfo
 * builder. They do not save the returned info themselves; updateFileVaultInfo stores a new info
 * and removes local data of files the new vault drops. All work runs in Single.create with nested
 * blockingGet calls, so each Single blocks the thread it is subscribed on.
 */
package com.selrofen.files

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import com.google.protobuf.ByteString
import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.FileParams
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.files.FileVaultManager.FileManagementError
import com.selrofen.networking.NetworkClient
import com.selrofen.proto.FileVaultProto.FileVault
import com.selrofen.proto.FileVaultProto.FileVaultFolder
import com.selrofen.proto.LinkProto.Link
import com.selrofen.proto.LinkProto.LinkImageData
import com.selrofen.proto.LinkProto.LinkImageDataItem
import com.selrofen.proto.LinkProto.LinkImageMeta
import com.selrofen.proto.MessageProto
import com.selrofen.proto.MessageProto.MessageBody.Control.FileMgtAction
import com.selrofen.proto.MessageProto.MessageBody.Control.FileVaultInfo
import com.selrofen.proto.MessageProto.MessageBody.File
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import com.selrofen.util.Optional
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.getDecryptedFile
import com.selrofen.util.decryptedFileDirectory
import com.selrofen.util.getEncryptedFile
import com.selrofen.util.toFile
import com.selrofen.util.validateGuid
import io.reactivex.rxjava3.core.Single
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.LinkedList
import java.util.UUID
import timber.log.Timber

/**
 * The dependencies split the work: context resolves local file locations and error strings,
 * databaseAdapter holds the one-row-per-conversation table, sessionManager supplies the acting
 * user, fileManager does every encrypt, decrypt, upload, download and delete, networkClient gives
 * the default domain, and appClock stamps every timestamp written into the vault and its actions.
 */
class SelrofenFileVaultManager(
    private val context: Context,
    private val databaseAdapter: SelrofenDBAdapter,
    private val sessionManager: SessionManager,
    private val fileManager: FileManager,
    private val networkClient: NetworkClient,
    private val appClock: SelrofenAppClock
) : FileVaultManager {
    /**
     * Both the core switch and the config switch must be on; either one being false disables the
     * feature.
     */
    override fun isFileManagementEnabled(): Boolean {
        return SelrofenCore.enableFileManagement && SelrofenConfig.isFileManagementEnabled
    }

    /**
     * Persists a FileVaultInfo for a conversation. Only when the incoming guid differs from the
     * stored one is the new vault loaded (which may download it), so that local data of files
     * missing from it can be deleted along with the old vault's own local copies. If loading the
     * new vault fails, the error is emitted before anything is deleted or saved. The emitted
     * Boolean is whether the database insert returned a positive row id.
     */
    override fun updateFileVaultInfo(vGroupID: String, fileVaultInfo: FileVaultInfo): Single<Boolean> {
        return Single.create { emitter ->
            Timber.d("Updating file vault info for convo $vGroupID")
            // Stays empty when the guid is unchanged; deleteFileVaultFiles is then never called,
            // so nothing is removed.
            var persistedFileGUIDs = emptySet<String>()
            val existingFileVaultInfo = getFileVaultInfoFromDatabase(vGroupID)
            // With no stored row the left side is null, which never equals the incoming guid, so a
            // first save also loads the new vault; deleteFileVaultFiles then receives null and
            // does nothing.
            if (existingFileVaultInfo?.guid != fileVaultInfo.guid) {
                val fileVault = try {
                    val fileVaultPair = getFileVaultFromInfo(fileVaultInfo).blockingGet()
                    fileVaultPair.fileVault
                } catch (e: Exception) {
                    emitter.onError(e)
                    return@create
                }
                // The guids listed in the new vault are the files whose local data must survive.
                // getFileVaultFromInfo errors rather than succeeding with a null vault for
                // non-null info, so the empty-set fallback only matters as a type guard.
                persistedFileGUIDs = fileVault?.filesList?.map { it.fileMetadata.guid }?.toSet() ?: emptySet()

                // Example: the old vault lists files A, B and C and the new one lists B and C, so
                // only A's local files are deleted, together with the old vault's decrypted and
                // encrypted copies.
                deleteFileVaultFiles(existingFileVaultInfo, persistedFileGUIDs)
            }

            // The row is written even when the guid is unchanged, so a new key, hash or domain for
            // the same guid still replaces the stored values.
            val success = saveFileVaultInfoToDatabase(vGroupID, fileVaultInfo)
            Timber.d("Finished saving file vault info: $success")
            emitter.onSuccess(success)
        }
    }

    /**
     * Resolves an info into a parsed vault by trying, in order, the local decrypted copy, the
     * local encrypted copy (decrypted first), and finally a download followed by decryption. A
     * null info is not an error: it succeeds with a pair of nulls, which callers read as "no vault
     * yet". When the chosen tier yields no vault, the Single errors and no later tier is tried.
     */
    private fun getFileVaultFromInfo(info: FileVaultInfo?): Single<FileVaultPair> {
        return Single.create { emitter ->
            var fileVault: FileVault? = null
            if (info != null) {
                val decryptedFile = context.getDecryptedFile(info.guid)
                val encryptedFile = context.getEncryptedFile(info.guid)
                when {
                    // Decrypted file already exists, parse it
                    decryptedFile.exists() -> {
                        fileVault = parseDecryptedFileVaultFile(decryptedFile)
                    }
                    // Encrypted file already exists, decrypt it
                    encryptedFile.exists() -> {
                        // If decryption fails nothing is assigned, fileVault stays null and the
                        // error below is emitted; a present encrypted copy does not fall back to a
                        // download.
                        decryptEncryptedFileVaultFile(info)?.let { decryptedFile ->
                            fileVault = parseDecryptedFileVaultFile(decryptedFile)
                        }
                    }
                    // Not downloaded yet, download and decrypt it
                    else -> {
                        // No uploader is passed for the vault download.
                        fileVault = downloadFileVaultFromServer(uploader = null, info)
                    }
                }

                // Also catches parse failures, since parseDecryptedFileVaultFile returns null for
                // bytes that are not a valid FileVault.
                if (fileVault == null) {
                    emitter.onError(Exception("Unable to process FileVault data"))
                    return@create
                }

                emitter.onSuccess(FileVaultPair(info, fileVault))
            } else {
                Timber.d("No FileVaultInfo available")
                emitter.onSuccess(FileVaultPair(null, null))
            }
        }
    }

    /**
     * Returns the conversation's current vault. When the table has no row, it tries to recover the
     * info from the conversation's last state control message: the message payload is parsed as a
     * MessageBody and, if its control update carries a FileVaultInfo, that info is used. A
     * recovered info is also persisted through updateFileVaultInfo when it has a guid, key and
     * file hash. The info, stored or recovered, is then resolved by getFileVaultFromInfo.
     */
    override fun getFileVault(vGroupID: String): Single<FileVaultPair> {
        return Single.create { emitter ->
            Timber.d("Fetching file vault for convo $vGroupID")
            var fileVaultInfo = getFileVaultInfoFromDatabase(vGroupID)
            if (fileVaultInfo == null) {
                // No fileVaultInfo in the database, check for orphaned state control message
                val lastStateMessageInfo = SelrofenConvo.getLastStateControlMessageInfo(vGroupID)
                if (lastStateMessageInfo != null) {
                    val selrofenMessage: Optional<SelrofenMessageInterface> = SelrofenCore.coreContext.messageRepository.getMessage(lastStateMessageInfo.messageID).blockingGet()
                    if (selrofenMessage.value != null) {
                        val messageBody = MessageProto.MessageBody.parseFrom(selrofenMessage.value!!.messagePayload)
                        val control = messageBody.control
                        if (control.hasUpdate()) {
                            val update = control.update
                            if (update.hasFileVaultInfo()) {
                                // The recovered info is used for loading below even when it lacks
                                // one of the three fields and so is not saved.
                                fileVaultInfo = update.fileVaultInfo
                                // A FileVaultInfo is persisted only when guid, key and fileHash
                                // are all set.
                                if (fileVaultInfo != null && fileVaultInfo.hasGuid() && fileVaultInfo.hasKey() && fileVaultInfo.hasFileHash()) {
                                    try {
                                        // This nested blocking save may itself load or download
                                        // the vault; on failure the original exception is dropped
                                        // and a generic one emitted.
                                        updateFileVaultInfo(vGroupID, fileVaultInfo).blockingGet()
                                    } catch (e: Exception) {
                                        emitter.onError(Exception("Unable to get FileVault for $vGroupID because database update failed"))
                                        return@create
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A still-null info here yields a successful pair of nulls rather than an error.
            val fileVaultPair = try {
                getFileVaultFromInfo(fileVaultInfo).blockingGet()
            } catch (e: Exception) {
                emitter.onError(e)
                return@create
            }

            emitter.onSuccess(fileVaultPair)
        }
    }

    /**
     * Pins a batch of existing File messages into the vault. Each file's metadata gets
     * pinnedByUser set to the session's username hash and pinnedTimestamp to now; parentFolder is
     * left as supplied. The batch is appended to the loaded vault, or forms a new vault when none
     * loads. Any guid already present rejects the whole batch before anything is uploaded, and one
     * SAVE action per input file is appended to the new info.
     */
    override fun addFilesToFileVault(vGroupID: String, files: List<File>): Single<FileVaultPair> {
        return Single.create { emitter ->
            val existingFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }

            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException("No active session"))
                return@create
            }

            val uploadedFiles = files.map { file ->
                val updated = file.fileMetadata.toBuilder()
                    .setPinnedByUser(activeSession.usernameHash)
                    .setPinnedTimestamp(appClock.currentTime).build()
                file.toBuilder().setFileMetadata(updated).build()
            }
            val fileVault: FileVault = if (existingFileVaultPair?.fileVault == null) {
                FileVault.newBuilder().setTimestamp(appClock.currentTime).addAllFiles(uploadedFiles).build()
            } else {
                val existingFileVaultBuilder = existingFileVaultPair.fileVault.toBuilder()
                uploadedFiles.forEach { file ->
                    if (existingFileVaultBuilder.filesList.find { it.fileMetadata.guid == file.fileMetadata.guid } != null) {
                        emitter.onError(IllegalArgumentException(context.getString(R.string.error_already_saved_file)))
                        return@create
                    }

                    existingFileVaultBuilder.addFiles(file)
                }
                existingFileVaultBuilder.setTimestamp(appClock.currentTime).build()
            }

            // Single.create routes an exception thrown from its lambda to onError, so a failed
            // encrypt or upload still reaches the subscriber as an error.
            val fileVaultInfoBuilder = encryptAndUploadFileVault(fileVault, vGroupID)
                ?: throw Exception("Unable to process file vault change")

            // Actions are built from the unpinned input files; only the name is read from them,
            // and it is the same in the pinned copies.
            files.forEach { file ->
                val fileAction = createSaveFileAction(activeSession, file)
                fileVaultInfoBuilder.addAction(fileAction)
            }

            emitter.onSuccess(FileVaultPair(fileVaultInfoBuilder.build(), fileVault))
        }
    }

    /**
     * The action for a pinned file carries only its name and an empty path, with the plain
     * username (not the hash) as the modifier and a fresh clock reading as its time.
     */
    private fun createSaveFileAction(
        session: Session,
        file: File
    ): FileMgtAction {
        return FileMgtAction.newBuilder().setAction(FileMgtAction.ActionType.SAVE)
            .setTarget(FileMgtAction.TargetType.FILE).setName(file.fileMetadata.name)
            .setPath("")
            .setModifiedByUser(session.username).setModifiedTimestamp(appClock.currentTime)
            .build()
    }

    /**
     * Creates a folder with a random UUID under the given parent. If the vault already has
     * folders, the parent must be one of them and must not already contain a subfolder with the
     * same name; the new UUID is appended to the parent's subfolders. If the vault has no folders,
     * the parent argument is ignored and a root named "/" is created whose only subfolder is the
     * new folder. A CREATE action records the parent's path.
     */
    override fun addFolderToFileVault(vGroupID: String, folderName: String, parent: FileVaultFolder): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }

            val currentTimestamp = appClock.currentTime
            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException("No active session"))
                return@create
            }

            val fileVaultBuilder = if (maybeFileVaultPair?.fileVault == null) {
                FileVault.newBuilder().setTimestamp(currentTimestamp)
            } else {
                maybeFileVaultPair.fileVault.toBuilder()
            }

            val folderToAdd = FileVaultFolder.newBuilder()
                .setCreatedTimestamp(currentTimestamp)
                .setCreatedByUser(activeSession.usernameHash)
                .setUuid(UUID.randomUUID().toByteString())
                .setName(folderName)
                .build()

            // make sure all folders have a parent besides the first folder
            val updatedFolders = arrayListOf<FileVaultFolder>()
            // Example: an empty vault gets two folders, [new, "/"], with "/" listing new; a vault
            // that already has a tree gets just [new], linked from the given parent.
            val fileVault = if (fileVaultBuilder.foldersList.isNotEmpty()) {
                // Builders from foldersBuilderList are nested builders of fileVaultBuilder, so the
                // changes made through parentFolderBuilder below land directly in the vault being
                // built.
                val parentFolderBuilder = fileVaultBuilder.foldersBuilderList.firstOrNull { it.uuid == parent.uuid }
                if (parentFolderBuilder == null) {
                    emitter.onError(Exception("Could not find Parent"))
                    return@create
                }

                // The map is taken from the folders before the new one is added; subfolder UUIDs
                // with no matching folder yield null and never collide.
                val nodeByUUIDMap = fileVaultBuilder.foldersList.associateBy { it.uuid }
                parentFolderBuilder.subfoldersList.forEach { subfolderUUID ->
                    val subfolder = nodeByUUIDMap[subfolderUUID]
                    // Names are compared exactly, so "Docs" and "docs" may coexist under one
                    // parent.
                    if (subfolder?.name == folderToAdd.name) {
                        emitter.onError(FileVaultManager.FileManagementError.FolderNameAlreadyExistsInFolder(folderName, parent))
                        return@create
                    }
                }

                // The parent's modified fields are stamped with the username hash, the same value
                // used for createdByUser.
                parentFolderBuilder.setModifiedTimestamp(currentTimestamp)
                    .setModifiedByUser(activeSession.usernameHash)
                    .addSubfolders(folderToAdd.uuid)

                updatedFolders.add(folderToAdd) // newly added a folder

                fileVaultBuilder.addAllFolders(updatedFolders)
                    .setTimestamp(currentTimestamp)
                    .build()
            } else {
                // In this branch the root is created together with the first user folder, so the
                // parent argument plays no part.
                val root = FileVaultFolder.newBuilder()
                    .setCreatedTimestamp(currentTimestamp)
                    .setCreatedByUser(activeSession.usernameHash)
                    .setUuid(UUID.randomUUID().toByteString())
                    .setName("/")
                    .addSubfolders(folderToAdd.uuid)
                    .build()

                updatedFolders.add(folderToAdd) // newly added a folder
                updatedFolders.add(root) // add root dir

                fileVaultBuilder.addAllFolders(updatedFolders)
                    .setTimestamp(currentTimestamp)
                    .build()
            }

            val toNodeMap = fileVault.foldersList.toNodeMap()
            // The new folder was added in both branches, so this lookup cannot miss.
            val folder = toNodeMap[folderToAdd.uuid]!!

            val fileMgtAction = FileMgtAction.newBuilder()
                .setAction(FileMgtAction.ActionType.CREATE)
                .setTarget(FileMgtAction.TargetType.FOLDER)
                .setName(folderToAdd.name)
                .setPath(folder.parent!!.getPath())
                .setModifiedByUser(activeSession.username)
                .setModifiedTimestamp(currentTimestamp)

            // The vault is uploaded before the action is attached; the action travels only inside
            // the returned info, not inside the vault.
            val fileVaultInfoBuilder = encryptAndUploadFileVault(fileVault, vGroupID)
                ?: throw Exception("Unable to process file vault change")
            fileVaultInfoBuilder.addAction(fileMgtAction)

            emitter.onSuccess(FileVaultPair(fileVaultInfoBuilder.build(), fileVault))
        }
    }

    /**
     * Moves a folder under another folder. Checks run in order: both folders exist, they differ,
     * the destination has no child with the source's UUID or name, and the destination is not the
     * source or inside the source's subtree. Only then is the source's UUID removed from its old
     * parent's subfolders and appended to the destination's, and a MOVE action records the old and
     * new parent paths.
     */
    override fun moveExistingFolderInFileVault(vGroupID: String, sourceFolder: FileVaultFolder, destinationFolder: FileVaultFolder): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }

            val currentTimestamp = appClock.currentTime
            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException("No active session"))
                return@create
            }
            val activeUsernameHash = activeSession.usernameHash

            // With no loaded vault the builder has no folders, so both lookups below miss and the
            // call ends with "Could not find folder".
            val fileVaultBuilder = if (maybeFileVaultPair?.fileVault == null) {
                FileVault.newBuilder().setTimestamp(currentTimestamp)
            } else {
                maybeFileVaultPair.fileVault.toBuilder()
            }

            val nodeMap = fileVaultBuilder.foldersList.toNodeMap()
            val destinationFolderNode = nodeMap[destinationFolder.uuid]
            val sourceFolderNode = nodeMap[sourceFolder.uuid]

            if (destinationFolderNode == null || sourceFolderNode == null) {
                // Names the missing folder: when the destination was found the source UUID is
                // reported, otherwise the destination UUID, even if both are missing.
                val errorMsg = "Could not find folder: ${destinationFolderNode?.let { sourceFolder.uuid } ?: destinationFolder.uuid}"
                emitter.onError(IllegalArgumentException(errorMsg))
                return@create
            }

            if (sourceFolderNode.folder.uuid == destinationFolderNode.folder.uuid) {
                emitter.onError(IllegalArgumentException("Folders are the same"))
                return@create
            }

            // Check if any collisions within the destination folder!
            val subFolders = destinationFolderNode.folder.subfoldersList.mapNotNull { nodeMap[it]?.folder }
            subFolders.forEach {
                if (it.uuid == sourceFolder.uuid) {
                    emitter.onError(IllegalArgumentException("Folder uuid already exists in destination folder"))
                    return@create
                }
                if (it.name == sourceFolder.name) {
                    val errorMsg = sourceFolder.name
                    // The typed error carries the source's current parent; a source without a
                    // parent gets the plain IllegalArgumentException instead.
                    sourceFolderNode.parent?.folder?.let {
                        emitter.onError(FileManagementError.MoveFolderNameAlreadyExistsInFolder(errorMsg, it))
                    } ?: emitter.onError(IllegalArgumentException("Folder name already exists in destination folder"))
                    return@create
                }
            }

            // Walks from the destination up through parent links. Example: moving /a into /a/b/c
            // visits c, b and then a, finds the source and refuses. The visited set stops the walk
            // when parent links form a cycle, which would otherwise loop forever.
            val visitedFolders = hashSetOf<ByteString>()
            var destFolderNode: FileVaultDirectory.Node.Folder? = destinationFolderNode
            while (destFolderNode != null) {
                if (destFolderNode.folder.uuid == sourceFolder.uuid) {
                    emitter.onError(IllegalArgumentException("Cannot move parent folder into its own subfolder"))
                    return@create
                }
                if (visitedFolders.contains(destFolderNode.folder.uuid)) {
                    emitter.onError(IllegalStateException("Folder structure is invalid"))
                    return@create
                }
                visitedFolders.add(destFolderNode.folder.uuid)
                destFolderNode = destFolderNode.parent
            }

            // Good to go!
            val foldersBuilderList = fileVaultBuilder.foldersBuilderList
            // Both folders are edited through the vault's nested builders, so no rebuild of the
            // folder list is needed.
            foldersBuilderList.forEach {
                when (it.uuid) {
                    // The !! needs the source to have a parent; a parentless source whose
                    // destination lies beneath it was already refused by the walk above. The old
                    // parent and the destination are never the same folder here, because a
                    // destination already holding the source UUID was rejected earlier.
                    sourceFolderNode.parent!!.folder.uuid -> {
                        // remove from parent folder node
                        val newSubFolding = it.subfoldersList.toMutableList().apply {
                            // remove takes out only the first occurrence of the UUID.
                            remove(sourceFolder.uuid)
                        }
                        it.clearSubfolders().addAllSubfolders(newSubFolding)
                            .setModifiedByUser(activeUsernameHash)
                            .setModifiedTimestamp(currentTimestamp)
                    }
                    destinationFolderNode.folder.uuid -> {
                        it.addSubfolders(sourceFolder.uuid)
                            .setModifiedByUser(activeUsernameHash)
                            .setModifiedTimestamp(currentTimestamp)
                    }
                }
            }
            val fileMgtAction = FileMgtAction.newBuilder()
                .setAction(FileMgtAction.ActionType.MOVE)
                .setTarget(FileMgtAction.TargetType.FOLDER)
                .setName(sourceFolder.name)
                .setOriginPath(sourceFolderNode.parent?.getPath() ?: "")
                .setPath(destinationFolderNode.getPath())
                .setModifiedByUser(activeSession.username)
                .setModifiedTimestamp(currentTimestamp)

            val fileVault = fileVaultBuilder.build()
            // The action is appended to the info builder returned by the upload before it is
            // built.
            val fileVaultInfo = encryptAndUploadFileVault(fileVault, vGroupID)?.apply {
                addAction(fileMgtAction) } ?: throw Exception("Unable to process file vault change")
            emitter.onSuccess(FileVaultPair(fileVaultInfo.build(), fileVault))
        }
    }

    /**
     * Moves a file into another folder by rewriting its parentFolder. It needs a loaded vault, the
     * file present by guid, an existing destination different from the file's current folder, and
     * no file in the destination with the same guid or name. The file's metadata, its old folder,
     * the destination folder and the vault are all stamped with the username hash and current
     * time.
     */
    override fun moveExistingFileInFileVault(vGroupID: String, fileToMove: File, destinationFolder: FileVaultFolder): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }
            val currentTimestamp = appClock.currentTime

            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException(context.getString(R.string.error_no_active_session)))
                return@create
            }
            val activeUsernameHash = activeSession.usernameHash

            if (maybeFileVaultPair?.fileVault == null) {
                // File Vault should exist!
                emitter.onError(IllegalStateException(context.getString(R.string.error_retrieving_existing_file_vault)))
                return@create
            }

            // Begin making changes and persisting them
            val fileVaultBuilder = maybeFileVaultPair.fileVault.toBuilder()
            val filesBuilderList = fileVaultBuilder.filesBuilderList
            val persistedFileBuilder = filesBuilderList.firstOrNull { it.fileMetadata.guid == fileToMove.fileMetadata.guid }
            if (persistedFileBuilder == null) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_file_not_found)))
                return@create
            }

            // get absolute path of folders
            val nodeMap = fileVaultBuilder.foldersList.toNodeMap()
            val destinationFolderNode = nodeMap[destinationFolder.uuid]
            // The source node is null when the supplied file has no parentFolder or one that
            // matches no folder; the move still proceeds, with an empty origin path.
            val sourceFolderNode = nodeMap[fileToMove.fileMetadata.parentFolder]

            if (destinationFolderNode == null) {
                val errorMsg = "Could not find destination folder: ${destinationFolder.uuid}"
                emitter.onError(IllegalArgumentException(errorMsg))
                return@create
            }

            // With a null source node the left side is null and never equals the destination UUID,
            // so the move is allowed.
            if (sourceFolderNode?.folder?.uuid == destinationFolderNode.folder.uuid) {
                emitter.onError(IllegalArgumentException("Folders are the same"))
                return@create
            }

            val filesList = fileVaultBuilder.filesList
            // check if any collisions
            filesList.forEach { file ->
                if (file.fileMetadata.parentFolder == destinationFolderNode.folder.uuid) {
                    // The file's current folder is not the destination (checked above), so another
                    // entry in the destination with this guid is a second copy of the file.
                    if (file.fileMetadata.guid == fileToMove.fileMetadata.guid) {
                        emitter.onError(IllegalArgumentException("File guid already exists in destination folder"))
                        return@create
                    }
                    if (file.fileMetadata.name == fileToMove.fileMetadata.name) {
                        val errorMsg = fileToMove.fileMetadata.name
                        // The typed error names the file's current folder; without a known source
                        // folder the plain exception is used.
                        sourceFolderNode?.folder?.let {
                            emitter.onError(FileManagementError.MoveFileNameAlreadyExistsInFolder(errorMsg, parentFolder = it))
                        } ?: emitter.onError(IllegalArgumentException("File name already exists in destination folder"))
                        return@create
                    }
                }
            }

            // The parent folder is read from the supplied file, while the edit goes to the vault's
            // stored copy found by guid.
            persistedFileBuilder.fileMetadataBuilder?.setParentFolder(destinationFolder.uuid)?.apply {
                setModifiedByUser(activeUsernameHash)
                setModifiedTimestamp(currentTimestamp)
            }

            // The old folder is found through the supplied file's parentFolder; when it matches no
            // folder nothing is stamped.
            fileVaultBuilder.foldersBuilderList.firstOrNull { it.uuid == fileToMove.fileMetadata.parentFolder }?.apply {
                setModifiedByUser(activeUsernameHash)
                setModifiedTimestamp(currentTimestamp)
            }
            fileVaultBuilder.setTimestamp(currentTimestamp)

            fileVaultBuilder.foldersBuilderList.firstOrNull { it.uuid == destinationFolder.uuid }?.apply {
                setModifiedByUser(activeUsernameHash)
                setModifiedTimestamp(currentTimestamp)
            }
            fileVaultBuilder.setTimestamp(currentTimestamp)

            val fileMgtAction = FileMgtAction.newBuilder()
                .setAction(FileMgtAction.ActionType.MOVE)
                .setTarget(FileMgtAction.TargetType.FILE)
                .setName(fileToMove.fileMetadata.name)
                .setOriginPath(sourceFolderNode?.getPath() ?: "")
                .setPath(destinationFolderNode.getPath())
                .setModifiedByUser(activeSession.username)
                .setModifiedTimestamp(currentTimestamp)

            // The vault built here carries every change made through the nested builders above.
            val fileVault = fileVaultBuilder.build()
            val fileVaultInfo = encryptAndUploadFileVault(fileVault, vGroupID)?.apply { addAction(fileMgtAction) }
            if (fileVaultInfo == null) {
                throw Exception(context.getString(R.string.error_processing_file_vault_change))
            }

            emitter.onSuccess(FileVaultPair(fileVaultInfo.build(), fileVault))
        }
    }

    /**
     * Rebuilds parent links, which the protobuf does not store: every folder is wrapped in a node
     * keyed by UUID, then each folder sets itself as parent of every UUID in its subfolders list.
     * A folder listed by no one keeps a null parent and acts as a root. Example: root lists a and
     * a lists b, so b.parent is a, a.parent is root and root.parent is null. Dangling subfolder
     * UUIDs are skipped; if two folders list the same UUID, the one later in the list wins.
     */
    private fun List<FileVaultFolder>.toNodeMap(): Map<ByteString, FileVaultDirectory.Node.Folder> {
        val foldersList = map { FileVaultDirectory.Node.Folder(it) }
        val nodeMap = foldersList.associateBy { it.folder.uuid }
        nodeMap.values.forEach { nodeFolder ->
            nodeFolder.folder.subfoldersList.forEach { subfolderUUID ->
                val subfolderNode = nodeMap[subfolderUUID]
                subfolderNode?.parent = nodeFolder
            }
        }
        return nodeMap
    }

    /**
     * Renames a file inside its folder. It needs an active session, a loaded vault, a name
     * different from the supplied one, the file present by guid, and no file in the same
     * parentFolder already using the new name. Only the stored entry's name and modified fields
     * change; a RENAME action carries both names and the parent's path.
     */
    override fun renameFileInFileVault(vGroupID: String, fileToRename: File, newFileName: String): Single<FileVaultPair> {
        return Single.create { emitter ->
            val fileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }
            val currentTimestamp = appClock.currentTime

            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException(context.getString(R.string.error_no_active_session)))
                return@create
            }

            val activeUsernameHash = activeSession.usernameHash

            if (fileVaultPair?.fileVault == null) {
                // File Vault should exist!
                emitter.onError(IllegalStateException(context.getString(R.string.error_retrieving_existing_file_vault)))
                return@create
            }

            if (newFileName == fileToRename.fileMetadata.name) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_renaming_file_same_name)))
                return@create
            }

            val existingFileVaultBuilder = fileVaultPair.fileVault.toBuilder()
            if (existingFileVaultBuilder.filesList.none { it.fileMetadata.guid == fileToRename.fileMetadata.guid }) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_file_not_found)))
                return@create
            }

            // get absolute path of parent folder
            val nodeMap = existingFileVaultBuilder.foldersList.toNodeMap()
            // Null when the file's parentFolder matches no folder; the path then becomes an empty
            // string.
            val parentFolderNode = nodeMap[fileToRename.fileMetadata.parentFolder]

            // check if any collisions
            val fileAlreadyExists =
                existingFileVaultBuilder.filesList.any { it.fileMetadata.parentFolder == fileToRename.fileMetadata.parentFolder && it.fileMetadata.name == newFileName }
            if (fileAlreadyExists) {
                parentFolderNode?.let {
                    emitter.onError(FileManagementError.FileNameAlreadyExistsInFolder(newFileName, parentFolder = it.folder))
                } ?: emitter.onError(IllegalArgumentException(context.getString(R.string.error_rename_saved_file)))
                return@create
            }

            // Good to go!
            val filesBuilderList = existingFileVaultBuilder.filesBuilderList
            // Changes go through the stored entry's nested builders, so the file keeps its
            // position in the list.
            filesBuilderList.firstOrNull { it.fileMetadata.guid == fileToRename.fileMetadata.guid }?.let {
                it.fileMetadataBuilder?.apply {
                    setName(newFileName).setModifiedByUser(activeUsernameHash)
                    setModifiedTimestamp(currentTimestamp)
                }
            }

            val fileMgtAction = FileMgtAction.newBuilder()
                .setAction(FileMgtAction.ActionType.RENAME)
                .setTarget(FileMgtAction.TargetType.FILE)
                .setName(newFileName)
                .setOldName(fileToRename.fileMetadata.name)
                .setPath(parentFolderNode?.getPath() ?: "")
                .setModifiedByUser(activeSession.username)
                .setModifiedTimestamp(currentTimestamp)

            val fileVault = existingFileVaultBuilder.build()
            val fileVaultInfo = encryptAndUploadFileVault(fileVault, vGroupID)?.apply { addAction(fileMgtAction) }
            if (fileVaultInfo == null) {
                throw Exception(context.getString(R.string.error_processing_file_vault_change))
            }

            emitter.onSuccess(FileVaultPair(fileVaultInfo.build(), fileVault))
        }
    }

    /**
     * Renames a folder. It needs an active session, a loaded vault, a new name different from the
     * supplied folder's name, the folder present, a parent (so the root cannot be renamed) and no
     * sibling under that parent already using the new name. The RENAME action records the parent's
     * path along with the old and new names.
     */
    override fun renameFolderFromFileVault(vGroupID: String, folderToRename: FileVaultFolder, newFolderName: String): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }
            val currentTimestamp = appClock.currentTime

            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException(context.getString(R.string.error_no_active_session)))
                return@create
            }

            if (maybeFileVaultPair?.fileVault == null) {
                // File Vault should exist!
                emitter.onError(IllegalStateException(context.getString(R.string.error_retrieving_existing_file_vault)))
                return@create
            }

            if (newFolderName == folderToRename.name) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_renaming_folder_same_name)))
                return@create
            }

            // Begin making changes and persisting them
            val fileVaultBuilder = maybeFileVaultPair.fileVault.toBuilder()

            // get absolute path of parent folder
            val nodeMap = fileVaultBuilder.foldersList.toNodeMap()
            // Despite its name, this is the node of the folder being renamed; its parent is read
            // on the next lines.
            val parentFolderNode = nodeMap[folderToRename.uuid]
            if (parentFolderNode == null) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_folder_not_found)))
                return@create
            }

            val parentFolder = parentFolderNode.parent?.folder
            if (parentFolder == null || parentFolder.uuid == null) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_renaming_root_folder)))
                return@create
            }

            // The parent is looked up again among the builders, since the change to its children
            // check and later edits must go through the vault's own copy.
            val parentFolderBuilder = fileVaultBuilder.foldersBuilderList.firstOrNull { it.uuid == parentFolder.uuid }
            if (parentFolderBuilder == null) {
                emitter.onError(Exception(context.getString(R.string.error_parent_not_found)))
                return@create
            }

            // check if any collisions
            if (parentFolderBuilder.subfoldersList.any { nodeMap[it]?.folder?.name == newFolderName }) {
                emitter.onError(FileManagementError.FolderNameAlreadyExistsInFolder(newFolderName, parentFolder = parentFolder))
                return@create
            }

            // Good to go!
            fileVaultBuilder.foldersBuilderList.firstOrNull { it.uuid == folderToRename.uuid }?.apply {
                setName(newFolderName)
                setModifiedByUser(activeSession.usernameHash)
                setModifiedTimestamp(currentTimestamp)
            }
            fileVaultBuilder.setTimestamp(currentTimestamp)

            val fileMgtAction = FileMgtAction.newBuilder()
                .setAction(FileMgtAction.ActionType.RENAME)
                .setTarget(FileMgtAction.TargetType.FOLDER)
                .setName(newFolderName)
                .setOldName(folderToRename.name)
                .setPath(parentFolderNode.parent?.getPath() ?: "")
                .setModifiedByUser(activeSession.username)
                .setModifiedTimestamp(currentTimestamp)

            val fileVault = fileVaultBuilder.build()
            val fileVaultInfoBuilder = encryptAndUploadFileVault(fileVault, vGroupID)
                ?: throw Exception(context.getString(R.string.error_processing_file_vault_change))
            fileVaultInfoBuilder.addAction(fileMgtAction)

            emitter.onSuccess(FileVaultPair(fileVaultInfoBuilder.build(), fileVault))
        }
    }

    /**
     * Removes one file entry by guid and stamps its folder and the vault as modified. Local copies
     * of the file are not touched here; they are removed later by updateFileVaultInfo once the new
     * info is stored and this guid is absent from the new vault. A DELETE action records the file
     * name and its folder's path.
     */
    override fun deleteFileFromFileVault(vGroupID: String, fileToDelete: File): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }
            val currentTimestamp = appClock.currentTime

            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException("No active session"))
                return@create
            }

            if (maybeFileVaultPair?.fileVault == null) {
                emitter.onError(IllegalStateException(context.getString(R.string.error_retrieving_existing_file_vault)))
                return@create
            }

            val existingFileVaultBuilder = maybeFileVaultPair.fileVault.toBuilder()
            val mutableFilesList = existingFileVaultBuilder.filesList.toMutableList()
            // removeIf drops every entry with this guid, so duplicate entries go together; false
            // means none existed.
            val wasRemoved = mutableFilesList.removeIf { it.fileMetadata.guid == fileToDelete.fileMetadata.guid }
            if (!wasRemoved) {
                emitter.onError(IllegalArgumentException("Could not find file"))
                return@create
            }

            // The builder's file list is replaced wholesale by the filtered copy.
            existingFileVaultBuilder.clearFiles().addAllFiles(mutableFilesList) // we scrubbed the file from the fileVault

            existingFileVaultBuilder.foldersBuilderList.firstOrNull { it.uuid == fileToDelete.fileMetadata.parentFolder }?.let {
                it.setModifiedByUser(activeSession.usernameHash).setModifiedTimestamp(currentTimestamp)
            }
            existingFileVaultBuilder.setTimestamp(currentTimestamp)

            // get absolute path of parent folder
            val nodeMap = existingFileVaultBuilder.foldersList.toNodeMap()
            val parentFolderNode = nodeMap[fileToDelete.fileMetadata.parentFolder]

            val fileMgtAction = FileMgtAction.newBuilder()
                .setAction(FileMgtAction.ActionType.DELETE)
                .setTarget(FileMgtAction.TargetType.FILE)
                .setName(fileToDelete.fileMetadata.name)
                .setPath(parentFolderNode?.getPath() ?: "")
                .setModifiedByUser(sessionManager.activeSession?.username)
                .setModifiedTimestamp(currentTimestamp)

            val fileVault = existingFileVaultBuilder.build()
            val fileVaultInfoBuilder = encryptAndUploadFileVault(fileVault, vGroupID)
                ?: throw Exception("Unable to process file vault change")
            fileVaultInfoBuilder.addAction(fileMgtAction)

            emitter.onSuccess(FileVaultPair(fileVaultInfoBuilder.build(), fileVault))
        }
    }

    /**
     * Deletes a folder, all folders below it and every file inside any of them. The root cannot be
     * deleted. The deleted folder's UUID is removed from its parent's subfolders, and the DELETE
     * action lists each removed file's path relative to the deleted folder in impactedFile.
     */
    override fun deleteFolderFromFileVault(vGroupID: String, folderToDelete: FileVaultFolder): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }
            val currentTimestamp = appClock.currentTime

            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException("No active session"))
                return@create
            }

            if (maybeFileVaultPair?.fileVault == null) {
                emitter.onError(IllegalStateException(context.getString(R.string.error_retrieving_existing_file_vault)))
                return@create
            }

            val existingFileVaultBuilder = maybeFileVaultPair.fileVault.toBuilder()

            // Delete folders and files
            val foldersList = linkedSetOf<ByteString>()

            val nodeMap = existingFileVaultBuilder.foldersList.toNodeMap()

            val nodeToDelete = nodeMap[folderToDelete.uuid]
            if (nodeToDelete == null) {
                emitter.onError(IllegalArgumentException("Could not find folder"))
                return@create
            }

            // Only the root has no parent, so a null here means the root was asked for.
            val nodeToDeleteParentUUID = nodeToDelete.parent?.folder?.uuid
            if (nodeToDeleteParentUUID == null) {
                emitter.onError(IllegalArgumentException("Cannot delete root folder"))
                return@create
            }

            // collect the folder and all of its subfolders, breadth first
            val foldersToDelete = LinkedList<FileVaultDirectory.Node.Folder>().apply {
                add(nodeToDelete)
            }
            // Breadth-first walk from the deleted folder. A folder is queued only if not yet
            // visited, so a cycle in subfolder lists still ends the loop; dangling UUIDs are
            // skipped.
            while (foldersToDelete.isNotEmpty()) {
                val folder = foldersToDelete.poll()!!
                foldersList.add(folder.folder.uuid)
                folder.folder.subfoldersList.forEach { subfolder ->
                    val subfolderNode = nodeMap[subfolder]
                    if (!foldersList.contains(subfolder) && subfolderNode != null) {
                        foldersToDelete.add(subfolderNode)
                    }
                }
            }

            val remainingFiles = mutableListOf<File>()
            val removedFilePaths = mutableListOf<String>()
            existingFileVaultBuilder.filesList.forEach { file ->
                if (file.fileMetadata.hasParentFolder() && foldersList.contains(file.fileMetadata.parentFolder)) {
                    // removed files
                    nodeMap[file.fileMetadata.parentFolder]?.let {
                        // Builds the path recorded for a removed file. Files directly in the
                        // deleted folder are recorded by name alone. For deeper files, the deleted
                        // folder's path plus a slash is stripped from the subfolder's path; for
                        // example with paths "P" and "P/a/b", file "f" is recorded as "a/b/f".
                        val pathSuffix = when {
                            it.isRoot() -> {
                                file.fileMetadata.name
                            }

                            it.folder.uuid == nodeToDelete.folder.uuid -> {
                                file.fileMetadata.name
                            }

                            else -> {
                                it.getPath().removePrefix("${nodeToDelete.getPath()}/") + "/" + file.fileMetadata.name
                            }
                        }
                        // Files whose folder is missing from the map are still removed from the
                        // vault but get no impactedFile entry.
                        removedFilePaths += pathSuffix
                    }
                } else {
                    // remaining files we want the file vault to retain!
                    remainingFiles += file
                }
            }

            // filter out all files that should be deleted!
            existingFileVaultBuilder.clearFiles().addAllFiles(remainingFiles)

            // Each builder is turned into a built folder or dropped. The parent loses only the
            // deleted folder's UUID; deeper folders need no scrubbing because their own parents
            // are deleted too.
            val remainingFolderBuilders = existingFileVaultBuilder.foldersBuilderList.mapNotNull {
                when (it.uuid) {
                    nodeToDeleteParentUUID -> {
                        // scrub the folder from the parent's tree
                        val nodeToDeleteUuids = it.subfoldersList.filter { uuid -> uuid != nodeToDelete.folder.uuid }
                        it.clearSubfolders().addAllSubfolders(nodeToDeleteUuids)
                            .setModifiedByUser(activeSession.usernameHash)
                            .setModifiedTimestamp(currentTimestamp)
                            .build()
                    }

                    in foldersList -> {
                        // we're supposed to delete this folder, next!
                        null
                    }

                    else -> {
                        // anything remaining is preserved in the file vault
                        it.build()
                    }
                }
            }
            // The built folders were all produced above, so clearing the builders now loses
            // nothing that is kept.
            existingFileVaultBuilder.clearFolders().addAllFolders(remainingFolderBuilders)
            existingFileVaultBuilder.setTimestamp(currentTimestamp)

            val fileVault = existingFileVaultBuilder.build()
            val fileVaultInfo = encryptAndUploadFileVault(fileVault, vGroupID)
                ?: throw Exception("Unable to process file vault change")

            val fileMgtAction = FileMgtAction.newBuilder()
                .setAction(FileMgtAction.ActionType.DELETE)
                .setTarget(FileMgtAction.TargetType.FOLDER)
                .setName(nodeToDelete.folder.name)
                .setPath(nodeMap[nodeToDeleteParentUUID]?.getPath() ?: "")
                .addAllImpactedFile(removedFilePaths)
                .setModifiedByUser(activeSession.username)
                .setModifiedTimestamp(currentTimestamp)

            fileVaultInfo.addAction(fileMgtAction)
            emitter.onSuccess(FileVaultPair(fileVaultInfo.build(), fileVault))
        }
    }

    /**
     * Add a file to a File Vault. The file should be provided in plain text, it will be encrypted when added to the vault.
     *
     * @param vGroupID               Convo guid.
     * @param fileParams The fileParms to be added to file vault, naming convention used by core.
     * @param parent                 Parent directory of the added file.
     */
    override fun addFileToFileVault(
        vGroupID: String,
        fileParams: FileParams,
        parent: FileVaultFolder
    ): Single<FileVaultPair> {
        // Encrypts, uploads and adds a new local file under a parent folder. Cheap checks come
        // first: an existing non-empty folder list must contain the parent, and the parent must
        // not already hold a file with this name. addEncryptedFileData then prepares local files
        // and uploadFileToS3 uploads them, both changing fileParams in place. The vault is fetched
        // again, checks are repeated against it, and the file is attached. An UPLOAD action
        // carries the file's guid, hash, key and domain.
        return Single.create { emitter ->
            val existing = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }
            val existingFolders = existing?.fileVault?.foldersList
            // When the vault has no folders any parent is accepted, because the file will go into
            // a newly made root below.
            if (existingFolders != null && existingFolders.isNotEmpty() && existingFolders.find { it.uuid == parent.uuid } == null) {
                emitter.onError(Exception("Parent folder does not exist"))
                return@create
            }

            // make sure file name does not exist within same folder
            if (existing?.fileVault?.filesList?.any { it.fileMetadata.name == fileParams.fileName && it.fileMetadata.parentFolder == parent.uuid } == true) {
                emitter.onError(FileManagementError.FileNameAlreadyExistsInFolder(fileParams.fileName, parent))
                return@create
            }

            // This may replace fileParams' guid, decryption key and encrypted hash with those of a
            // fresh encryption.
            val encryptionSuccess = addEncryptedFileData(fileParams, context)
            if (!encryptionSuccess) {
                emitter.onError(IllegalStateException("Error fetching encrypted file"))
                return@create
            }

            // The result is the same fileParams object with its guid and domain updated, or null
            // on failure.
            val fileParam = uploadFileToS3(fileParams, vGroupID)
            if (fileParam == null) {
                emitter.onError(FileManagementError.FileUploadFailed(fileParams.fileName, parent))
                return@create
            }

            val file = fileParam.toFile(context)
            val uploadedFile = file?.toBuilder() ?: run {
                emitter.onError(FileManagementError.FileUploadFailed(fileParams.fileName, parent))
                return@create
            }
            val currentTimestamp = appClock.currentTime
            // The session is checked only after the upload, so a missing session here leaves an
            // uploaded but unreferenced file.
            var activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException("No active session"))
                return@create
            }

            // The vault is fetched a second time after the slow encrypt and upload, so the checks
            // below run against the state at this moment; a failed fetch again means a new vault.
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }
            val existingFileVault = if (maybeFileVaultPair?.fileVault == null) {
                FileVault.newBuilder().setTimestamp(appClock.currentTime)
            } else {
                maybeFileVaultPair.fileVault.toBuilder()
            }

            // Check if guid already exists
            if (existingFileVault.filesList.any { it.fileMetadata.guid == uploadedFile.fileMetadata.guid }) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_already_saved_file)))
                return@create
            }

            // Check if name already exists within same folder
            if (existingFileVault.filesList.any {
                // The name compared is the uploaded file's, while the error below reports
                // fileParams' name.
                it.fileMetadata.name == uploadedFile.fileMetadata.name && it.fileMetadata.parentFolder == parent.uuid
                }) {
                emitter.onError(FileManagementError.FileNameAlreadyExistsInFolder(fileParams.fileName, parent))
                return@create
            }

            // make sure all folders have a parent besides the first folder
            val fileVault = if (existingFileVault.foldersList.isNotEmpty()) {
                val parentFolderBuilder = existingFileVault.foldersBuilderList.firstOrNull { it.uuid == parent.uuid }
                if (parentFolderBuilder == null) {
                    emitter.onError(Exception("Could not find Parent"))
                    return@create
                }

                // The parent is stamped through its nested builder, so the change is part of the
                // vault built below.
                parentFolderBuilder.setModifiedTimestamp(currentTimestamp)
                    .setModifiedByUser(activeSession.usernameHash)
                uploadedFile.fileMetadataBuilder.setParentFolder(parentFolderBuilder.uuid)

                existingFileVault.addFiles(uploadedFile).setTimestamp(currentTimestamp).build()
            } else {
                // A root made here lists no subfolders; the file points to it only through its
                // parentFolder.
                val root = FileVaultFolder.newBuilder()
                    .setCreatedTimestamp(currentTimestamp)
                    .setCreatedByUser(activeSession.usernameHash)
                    .setUuid(UUID.randomUUID().toByteString())
                    .setName("/")
                    .build()

                uploadedFile.fileMetadataBuilder.setParentFolder(root.uuid)

                existingFileVault.addFiles(uploadedFile)
                existingFileVault.addFolders(root)
                existingFileVault.setTimestamp(currentTimestamp)
                existingFileVault.build()
            }

            // The file's parentFolder was just set to a folder present in the vault in both
            // branches, so the !! holds.
            val currentModifiedFolder = fileVault.foldersList.toNodeMap()[uploadedFile.fileMetadata.parentFolder]!!

            val fileMgtActionUpload = FileMgtAction.newBuilder().setAction(FileMgtAction.ActionType.UPLOAD)
                .setTarget(FileMgtAction.TargetType.FILE)
                .setFileGuid(uploadedFile.fileMetadata.guid)
                .setFileHash(uploadedFile.fileMetadata.fileHash)
                .setFileKey(uploadedFile.fileMetadata.key)
                .setFileDomain(uploadedFile.fileMetadata.domain)
                .setName(uploadedFile.fileMetadata.name)
                .setPath(currentModifiedFolder.getPath())
                .setModifiedByUser(activeSession.username)
                .setModifiedTimestamp(currentTimestamp)

            val fileVaultInfoBuilder = encryptAndUploadFileVault(fileVault, vGroupID)
                ?.apply { addAction(fileMgtActionUpload) }
            if (fileVaultInfoBuilder == null) {
                throw Exception("Unable to process file vault change")
            }

            emitter.onSuccess(FileVaultPair(fileVaultInfoBuilder.build(), fileVault))
        }
    }

    // adds decryption keys and encryption keys to the params object if it exists.  If the file doesn't exist, we return false and cancel.
    fun addEncryptedFileData(fileParams: FileParams?, context: Context): Boolean {
        // Steps run in a fixed order: decrypt the main file if no decrypted copy exists, decrypt
        // the preview likewise, encrypt the main file if no encrypted copy exists, then encrypt
        // the preview. Main-file failures return false at once; preview failures are logged and
        // ignored. Successful encryptions write their new guid and key (plus hash for the main
        // file) back into fileParams, which the caller then uploads.
        if (fileParams == null) {
            return false
        }

        // GET FINAL DECRYPTED FILE AND PREVIEW
        var decryptedFile = context.getDecryptedFile(fileParams)
        var encryptedFile = context.getEncryptedFile(fileParams.guid)

        Timber.d("Processing file params for guid: ${fileParams.guid}. Decrypted exists: ${decryptedFile.exists()}, encrypted exists: ${encryptedFile.exists()}")

        // The decrypted preview lives under the preview guid with a ".jpg" suffix, while its
        // encrypted copy uses the bare preview guid.
        var previewFile = context.getDecryptedFile("${fileParams.previewGuid}.jpg")
        var encryptedPreviewFile = context.getEncryptedFile(fileParams.previewGuid)

        Timber.d("Processing file params for preview guid: ${fileParams.previewGuid}. Decrypted exists: ${previewFile.exists()}, encrypted exists: ${encryptedPreviewFile.exists()}")

        // convert to decrypted files if they are encrypted so the lib can process them
        if (!decryptedFile.exists()) {
            Timber.d("Attempting to decrypt file ${fileParams.guid} to ${decryptedFile.absolutePath}")

            val guid = fileParams.guid
            val decryptionKey = fileParams.decryptionKey
            val decryptedFileDirectory = context.decryptedFileDirectory.absolutePath

            // The decrypted main file is written into the decrypted-file directory under the name
            // getDecryptedFile(fileParams) chose, so the existence check below finds it.
            val request = FileDecryptionRequest(guid, decryptionKey, decryptedFileDirectory, decryptedFile.name, true)

            val decryptResult = fileManager.decryptFile(request)
            if (!decryptResult.success) {
                Timber.e("Unable to decrypt file")
                return false
            }
        }

        if (!previewFile.exists()) {
            Timber.d("Attempting to decrypt preview file ${fileParams.previewGuid} to ${previewFile.absolutePath}")

            val guid = fileParams.previewGuid
            val decryptionKey = fileParams.previewDecryptionKey
            val decryptedFileDirectory = context.decryptedFileDirectory.absolutePath

            val request = FileDecryptionRequest(guid, decryptionKey, decryptedFileDirectory, previewFile.name, true)

            val decryptPreviewResult = fileManager.decryptFile(request)
            if (!decryptPreviewResult.success) {
                Timber.e("Unable to decrypt preview file")
                // a failed preview decryption does not block the file upload
            }
        }

        // encrypt the file so that we can upload it
        // NOTE: this method also handles passing along the proper values of the encrypted objects to the creator
        if (!encryptedFile.exists()) {
            Timber.d("Attempting to encrypt file ${decryptedFile.absolutePath} to ${encryptedFile.absolutePath}")

            val path = decryptedFile.absolutePath
            val guid = fileParams.guid

            val request = FileEncryptionRequest(path, guid)

            val encryptResult = fileManager.encryptFile(request)
            if (!encryptResult.success) {
                Timber.e("Unable to encrypt file")
                return false
            }

            // Encryption may produce a different guid, so the encrypted file is looked up again
            // under it before the final existence check.
            encryptedFile = context.getEncryptedFile(encryptResult.guid)
            Timber.d("Successfully encrypted file to ${encryptedFile.absolutePath}")

            // The caller's fileParams now describe the freshly encrypted file; uploadFileToS3
            // relies on this guid.
            fileParams.guid = encryptResult.guid
            fileParams.decryptionKey = encryptResult.decryptionKey
            fileParams.encryptedFileHash = encryptResult.fileHash
        }

        if (!encryptedPreviewFile.exists()) {
            Timber.d("Attempting to encrypt preview file ${previewFile.absolutePath} to ${encryptedPreviewFile.absolutePath}")

            val path = previewFile.absolutePath
            val guid = fileParams.previewGuid

            val request = FileEncryptionRequest(path, guid)

            val encryptPreviewResult = fileManager.encryptFile(request)
            if (encryptPreviewResult.success) {
                encryptedPreviewFile = context.getEncryptedFile(encryptPreviewResult.guid)
                Timber.d("Successfully encrypted preview file to ${encryptedPreviewFile.absolutePath}")

                // On a failed preview encryption the preview guid and key stay unchanged.
                fileParams.previewGuid = encryptPreviewResult.guid
                fileParams.previewDecryptionKey = encryptPreviewResult.decryptionKey
            } else {
                Timber.e("Unable to encrypt preview file")
            }
        }

        // The main decrypted and encrypted pair must both exist for success; a missing preview
        // pair is only logged.
        if (!decryptedFile.exists() || !encryptedFile.exists()) {
            Timber.e("Missing final files")
            return false
        } else if (!previewFile.exists() || !encryptedPreviewFile.exists()) {
            Timber.e("Missing final preview files")
        }

        return true
    }

    /**
     * Upload the provided file pair (preview and fullsize) to network
     *
     * @param fileUploadParams The file pair to upload.
     *
     * @return The uploaded file pair as a File Params object with updated preview and full guid and domain, or null if the upload failed.
     */
    private fun uploadFileToS3(fileUploadParams: FileParams, vGroupID: String): FileParams? {
        // Throws when there is no active session; inside the callers' Single.create this becomes
        // the Single's error. A file API version of 2 or more uploads through the proxy: the
        // preview first, whose failure only keeps its old guid, then the main file, whose failure
        // returns null; the proxy's guid and domain replace the main file's values. Lower versions
        // upload only the main file directly, keep its guid and set its domain.
        val session = sessionManager.activeSession ?: throw Exception("No Active Session")
        val fileApiVersion = session.fileApiVersion

        if (fileApiVersion >= 2) {
            // Upload preview and full file through the file proxy
            if (!fileUploadParams.previewGuid.isNullOrEmpty()) {
                val previewProxyResult = fileManager.uploadFileWithProxy(fileUploadParams.previewGuid, vGroupID)
                if (previewProxyResult == null || previewProxyResult.guid.isBlank()) {
                    Timber.e("Error uploading preview file with proxy")
                } else {
                    fileUploadParams.previewGuid = previewProxyResult.guid
                }
            }

            // Upload full file through file proxy
            val fullFileProxyResult = fileManager.uploadFileWithProxy(fileUploadParams.guid, vGroupID)
            if (fullFileProxyResult == null || fullFileProxyResult.guid.isBlank()) {
                Timber.e("Error uploading file with proxy")
                return null
            }
            fileUploadParams.guid = fullFileProxyResult.guid
            fileUploadParams.domain = fullFileProxyResult.domain

            return fileUploadParams
        } else {
            // Upload the full file without the file proxy
            val result = fileManager.uploadFile(fileUploadParams.guid)
            if (!result.success) {
                Timber.e("Error uploading file without proxy")
                return null
            }

            fileUploadParams.domain = result.domain

            return fileUploadParams
        }
    }

    /**
     * Parses the decrypted LinkImageData file stored under the given guid.
     * @return the parsed LinkImageData, or null if the file is missing or unreadable
     */
    private fun loadLinkImageDataFromFile(guid: String): LinkImageData? {
        val file = context.getDecryptedFile(guid)

        if (!file.exists()) {
            return null
        }

        var linkImageData: LinkImageData? = null
        // The stream is opened outside the try, so a failure to open it propagates to the caller;
        // only parse errors become null.
        val inputStream = FileInputStream(file)
        try {
            linkImageData = LinkImageData.parseFrom(inputStream)
        } catch (e: Exception) {
            Timber.e(e)
            Timber.e("Failed to parse the linkImageData from %s", guid)
        } finally {
            inputStream.close()
        }
        return linkImageData
    }

    /**
     * Decryption of linkImageData, which will then be saved into a temporary file and parsed
     * to give us linkImageData object we can use for uploading links and their image data.
     */
    private fun getLinkImageData(uploader: SelrofenUserInterface, linkImageMeta: LinkImageMeta): LinkImageData? {
        // The file state is read once. Needing or having failed a download triggers a download;
        // files still downloading, encrypting or decrypting give null; anything not yet decrypted
        // is decrypted under its own guid; finally the decrypted file is parsed. Example: a
        // NeedsDownload file is downloaded, and because the stored state is still NeedsDownload,
        // it is then decrypted before parsing.
        val guid = linkImageMeta.guid
        val fileState = fileManager.getFileState(guid)
        if (fileState === FileState.NeedsDownload || fileState === FileState.FailedDownload) {
            // attempt download
            if (!fileManager.downloadFile(uploader, guid, linkImageMeta.fileHash, linkImageMeta.domain)) {
                return null
            }
        }

        // if the file is still downloading or encrypting or decrypting then exit out we cannot get the data right now.
        if (fileState === FileState.Downloading ||
            fileState === FileState.Encrypting ||
            fileState === FileState.Decrypting
        ) {
            // A failed download returned above, so reaching here with an old NeedsDownload or
            // FailedDownload state leads to decryption.
            return null
        } else if (fileState !== FileState.Decrypted) {
            // decrypt
            val decryptionRequest = FileDecryptionRequest(
                guid,
                linkImageMeta.key.toByteArray(),
                context.decryptedFileDirectory.absolutePath,
                guid,
                true
            )
            val decryptionResult = fileManager.decryptFile(decryptionRequest)
            if (!decryptionResult.success) {
                return null
            }
        }
        return loadLinkImageDataFromFile(guid)
    }

    /**
     * Write the matching link image data item to a temporary file, encrypt it and upload it
     */
    private fun uploadLinkImageDataItem(
        link: Link,
        linkImageMeta: LinkImageData,
        vGroupID: String,
        useFileProxy: Boolean
    ): LinkImageMeta? {
        // Each link gets its own small item holding only the favicon and og image whose URLs equal
        // the link's own and whose image is present, taken from the shared LinkImageData. An item
        // with no match is still written, encrypted and uploaded. The plaintext temp file is
        // removed before upload; the returned meta carries the new guid, key, hash and domain.
        val linkImageDataItemBuilder = LinkImageDataItem.newBuilder()
        if (link.hasFavIconUrl()) {
            val matchedLinkImageDataItem =
                linkImageMeta.dataItemList.find { (it.hasFavIconUrl() && it.favIconUrl == link.favIconUrl && it.hasFaviconImage()) }
            if (matchedLinkImageDataItem != null) {
                linkImageDataItemBuilder.favIconUrl = matchedLinkImageDataItem.favIconUrl
                linkImageDataItemBuilder.faviconImage = matchedLinkImageDataItem.faviconImage
            }
        }
        if (link.hasImageUrl()) {
            val matchedLinkImageDataItem =
                linkImageMeta.dataItemList.find { it.hasImageUrl() && it.imageUrl == link.imageUrl && it.hasOgImage() }
            if (matchedLinkImageDataItem != null) {
                linkImageDataItemBuilder.imageUrl = matchedLinkImageDataItem.imageUrl
                linkImageDataItemBuilder.ogImage = matchedLinkImageDataItem.ogImage
            }
        }

        val linkImageDataItem = linkImageDataItemBuilder.build()
        val tempFile = fileManager.createTemporaryFile()
        try {
            FileOutputStream(tempFile).use { fos -> fos.write(linkImageDataItem.toByteArray()) }
        } catch (e: Exception) {
            Timber.e("Unable to save linkImageDataItem to temp file")
            tempFile.delete()
            return null
        }

        // encrypt the temporary file
        val result = fileManager.encryptFile(
            // encrypt all the necessary data of the linkImageDataItem
            FileEncryptionRequest(tempFile.absolutePath)
        )
        // The plaintext temp file is deleted whether encryption succeeded or not.
        tempFile.delete()
        if (!result.success) {
            Timber.e("Unable to encrypt linkImageDataItem file")
            return null
        }

        if (!useFileProxy) {
            val uploadResult = fileManager.uploadFile(result.guid)
            if (!uploadResult.success) {
                Timber.e("Unable to upload encrypted linkImageDataItem file")
                return null
            }
            Timber.d("successfully managed to upload encrypted linkImageDataItem file")
            // Direct uploads keep the guid from encryption and take the domain from the upload
            // result.
            return LinkImageMeta.newBuilder().apply {
                guid = result.guid
                key = ByteString.copyFrom(result.decryptionKey)
                fileHash = result.fileHash
                domain = uploadResult.domain
            }.build()
        } else {
            val uploadResponse = fileManager.uploadFileWithProxy(result.guid, vGroupID)
            if (uploadResponse == null || uploadResponse.guid.isEmpty()) {
                Timber.e("Unable to upload encrypted linkImageDataItem file via proxy")
                return null
            }
            Timber.d("successfully managed to upload encrypted linkImageDataItem file via proxy")
            val linkImageDataMeta = LinkImageMeta.newBuilder().apply {
                guid = uploadResponse.guid
                key = ByteString.copyFrom(result.decryptionKey)
                fileHash = result.fileHash
                // Through the proxy the guid is the one the proxy returns, and the domain is set
                // only when the proxy supplies one.
                uploadResponse.domain?.let {
                    domain = it
                }
            }.build()
            return linkImageDataMeta
        }
    }

    /**
     * Pins links into the vault, stamping each with the username hash and current time. If link
     * image data can be loaded, each link with a favicon or image URL gets its own uploaded image
     * item; a failed upload leaves that link without a new image meta. No FileMgtAction is added
     * for links.
     */
    override fun addLinksToFileVault(vGroupID: String, links: List<Link>, linkImageMeta: LinkImageMeta?): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }

            val maybeFileVault = maybeFileVaultPair?.fileVault
            // The call is refused only when every supplied URL is already saved; when at least one
            // is new, all supplied links are appended. For an empty list all is true, so a call
            // with no links errors whenever a vault exists.
            if (maybeFileVault != null && links.all { link -> maybeFileVault.linksList.any { it.url == link.url } }) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_already_saved_link)))
                return@create
            }
            // Try processing the linkImageData
            // If it is successful, upload it, assuming there is an associated linkImageData object being passed along
            var linkImageData: LinkImageData? = null
            if (linkImageMeta != null) {
                try {
                    // Any failure here, including a missing session hitting the !!, just means no
                    // image data; the links are still saved.
                    linkImageData = getLinkImageData(sessionManager.activeSession!!.user, linkImageMeta)
                } catch (e: Exception) {
                    linkImageData = null
                }
            }
            val updatedLinks = arrayListOf<Link>()
            // use protocol to send proxy file requests
            val useFileProxy = SelrofenSession.getActiveSession()!!.fileApiVersion >= 2

            links.forEach { link ->
                val updatedLinkBuilder = link.toBuilder().apply {
                    setPinnedByUser(sessionManager.activeSession?.usernameHash)
                    setPinnedTimestamp(appClock.currentTime)
                }
                if (linkImageData != null && (link.hasFavIconUrl() || link.hasImageUrl())) {
                    // items otherwise not found inside are not uploaded
                    val newLinkImageData = uploadLinkImageDataItem(link, linkImageData, vGroupID, useFileProxy)
                    newLinkImageData?.let { updatedLinkBuilder.linkImageMeta = it } // data uploaded correctly
                }
                updatedLinks.add(updatedLinkBuilder.build())
            }

            val fileVault: FileVault = if (maybeFileVaultPair?.fileVault == null) {
                FileVault.newBuilder().setTimestamp(appClock.currentTime).addAllLinks(updatedLinks).build()
            } else {
                maybeFileVaultPair.fileVault.toBuilder().setTimestamp(appClock.currentTime).addAllLinks(updatedLinks).build()
            }

            val fileVaultInfoBuilder = encryptAndUploadFileVault(fileVault, vGroupID)
                ?: throw Exception("Unable to process file vault change")

            emitter.onSuccess(FileVaultPair(fileVaultInfoBuilder.build(), fileVault))
        }
    }

    /**
     * Renames a file by guid, replacing the entry at the same index. Unlike renameFileInFileVault
     * it performs no same-name or collision checks and adds no action to the returned info.
     */
    override fun updateExistingFileInFileVault(vGroupID: String, guid: String, newFileName: String): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }

            if (maybeFileVaultPair?.fileVault == null) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_retrieving_existing_file_vault)))
                return@create
            }

            val fileVaultBuilder = maybeFileVaultPair.fileVault.toBuilder()

            val idx = fileVaultBuilder.filesList.indexOfFirst { it.fileMetadata.guid == guid }
            if (idx != -1) {
                val file = fileVaultBuilder.getFiles(idx)
                val updatedMetadata = file.fileMetadata.toBuilder()
                    .setName(newFileName)
                    .setModifiedByUser(SelrofenSession.getActiveSession()?.usernameHash)
                    .setModifiedTimestamp(appClock.currentTime)
                    .build()
                val updatedFile = file.toBuilder().setFileMetadata(updatedMetadata).build()
                fileVaultBuilder.apply {
                    // Removing and re-inserting at the same index keeps the file's position in the
                    // list.
                    removeFiles(idx)
                    addFiles(idx, updatedFile)
                    setTimestamp(appClock.currentTime)
                }
            } else {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_rename_saved_file)))
                return@create
            }

            val fileVault = fileVaultBuilder.build()
            val fileVaultInfo = encryptAndUploadFileVault(fileVault, vGroupID)
                ?: throw Exception("Unable to process file vault change")

            emitter.onSuccess(FileVaultPair(fileVaultInfo.build(), fileVault))
        }
    }

    /**
     * Removes links by URL and files by guid in one upload. Entries that are not in the vault are
     * ignored without error, and a DELETE action is added only for each file actually removed.
     * Local copies of removed files are left to updateFileVaultInfo.
     */
    override fun removeFilesAndLinksFromFileVault(vGroupID: String, files: List<File>, links: List<Link>): Single<FileVaultPair> {
        return Single.create { emitter ->
            val maybeFileVaultPair = try {
                getFileVault(vGroupID).blockingGet()
            } catch (e: Exception) {
                null
            }
            val activeSession = sessionManager.activeSession
            if (activeSession == null) {
                emitter.onError(IllegalStateException("No active session"))
                return@create
            }
            if (maybeFileVaultPair?.fileVault == null) {
                emitter.onError(IllegalArgumentException(context.getString(R.string.error_retrieving_existing_file_vault)))
                return@create
            }

            val fileVaultBuilder = maybeFileVaultPair.fileVault.toBuilder()
            val linkUrlsToRemove = links.map { it.url }.toHashSet()
            // Every stored link whose URL appears among the links to remove is dropped, including
            // duplicates.
            val linksList = fileVaultBuilder.linksList.toMutableList().filter { !linkUrlsToRemove.contains(it.url) }

            val fileGuidsToRemove = files.map { it.fileMetadata.guid }.toHashSet()
            val filesToRemove = arrayListOf<File>()
            val filesList = mutableListOf<File>()
            fileVaultBuilder.filesList.forEach { file ->
                if (fileGuidsToRemove.contains(file.fileMetadata.guid)) filesToRemove.add(file) else filesList.add(
                    file
                )
            }

            fileVaultBuilder.clearFiles().clearLinks().addAllFiles(filesList).addAllLinks(linksList)
                .setTimestamp(appClock.currentTime)
            val fileVault = fileVaultBuilder.build()
            // Folders are unchanged, so this map still resolves the folders the removed files
            // lived in.
            val nodeMap = fileVault.foldersList.toNodeMap()

            val fileVaultInfo =
                encryptAndUploadFileVault(fileVault, vGroupID) ?: throw Exception("Unable to process file vault change")

            filesToRemove.forEach {
                val fileAction = createDeleteFileAction(nodeMap, activeSession, it)
                fileVaultInfo.addAction(fileAction)
            }

            emitter.onSuccess(FileVaultPair(fileVaultInfo.build(), fileVault))
        }
    }

    /**
     * The action path is the file's folder path, or an empty string when its parentFolder matches
     * no folder in the map.
     */
    private fun createDeleteFileAction(
        nodeMap: Map<ByteString, FileVaultDirectory.Node.Folder>,
        session: Session,
        file: File
    ): FileMgtAction {
        return FileMgtAction.newBuilder().setAction(FileMgtAction.ActionType.DELETE)
            .setTarget(FileMgtAction.TargetType.FILE).setName(file.fileMetadata.name)
            .setPath((nodeMap[file.fileMetadata.parentFolder])?.getPath() ?: "")
            .setModifiedByUser(session.username).setModifiedTimestamp(appClock.currentTime)
            .build()
    }

    /**
     * Removes the conversation's vault from the device: local vault copies and the local data of
     * every file it lists, then the table row. Returns true only when a row was deleted. With no
     * stored row the file cleanup does nothing.
     */
    override fun deleteFileVault(vGroupID: String): Boolean {
        Timber.d("Deleting file vault for vGroupID: %s", vGroupID)
        deleteFileVaultFiles(getFileVaultInfoFromDatabase(vGroupID))
        val db = databaseAdapter.writableDatabase
        return db
            .delete(
                Schema.TABLE_NAME, Schema.KEY_vGroupID.toString() + " = ?",
                arrayOf<String>(vGroupID)
            ) > 0
    }

    /**
     * Works only from local copies: the decrypted vault is parsed, or the encrypted one is
     * decrypted first; nothing is downloaded. The local data of every listed file not in
     * fileGUIDsToPersist is deleted, and then both vault copies are deleted even when parsing
     * failed. A guid that fails validateGuid is reported and nothing is deleted.
     */
    private fun deleteFileVaultFiles(
        fileVaultInfo: FileVaultInfo?,
        fileGUIDsToPersist: Set<String> = emptySet()
    ) {
        if (fileVaultInfo != null) {
            if (fileVaultInfo.guid.validateGuid()) {
                var fileVault: FileVault? = null
                val file = context.getDecryptedFile(fileVaultInfo.guid)
                val encryptedFile = context.getEncryptedFile(fileVaultInfo.guid)
                if (file.exists()) {
                    fileVault = parseDecryptedFileVaultFile(file)
                } else if (encryptedFile.exists()) {
                    val decryptedFile = decryptEncryptedFileVaultFile(fileVaultInfo)
                    if (decryptedFile != null) {
                        fileVault = parseDecryptedFileVaultFile(decryptedFile)
                    }
                }
                // With no readable vault the file entries cannot be listed, so only the vault's
                // own copies are removed.
                if (fileVault != null) {
                    fileVault.filesList.filter { !fileGUIDsToPersist.contains(it.fileMetadata.guid) }.forEach {
                        fileManager.deleteFiles(it.fileMetadata.guid, true)
                    }
                }
                file.delete()
                encryptedFile.delete()
            } else {
                Timber.i("Invalid file vault guid, file vault deletion failed")
                SelrofenBugReporter.report(IllegalStateException("Invalid file vault guid"))
            }
        }
    }

    /**
     * vGroupID is UNIQUE, so REPLACE overwrites a conversation's earlier row instead of adding
     * another. insertWithOnConflict returns -1 on error, which gives false. An unset domain is
     * stored as the protobuf default.
     */
    private fun saveFileVaultInfoToDatabase(vGroupID: String, fileVaultInfo: FileVaultInfo): Boolean {
        val values = ContentValues()
        values.put(Schema.KEY_vGroupID, vGroupID)
        values.put(Schema.KEY_guid, fileVaultInfo.guid)
        values.put(Schema.KEY_key, fileVaultInfo.key.toByteArray())
        values.put(Schema.KEY_fileHash, fileVaultInfo.fileHash)
        values.put(Schema.KEY_domain, fileVaultInfo.domain)
        val db = databaseAdapter.writableDatabase
        val rowId = db.insertWithOnConflict(Schema.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return rowId > 0
    }

    /**
     * Reads the first matching row, of which there is at most one. The domain is set only when its
     * column is non-null, so a missing domain stays unset in the returned info. The cursor is
     * closed by use on both paths.
     */
    private fun getFileVaultInfoFromDatabase(vGroupID: String): FileVaultInfo? {
        val db = databaseAdapter.writableDatabase
        db.query(Schema.TABLE_NAME, null, Schema.KEY_vGroupID.toString() + " = ?", arrayOf<String>(vGroupID), null, null, null).use { cursor ->
            return if (cursor.moveToFirst()) {
                val fileVaultInfo = FileVaultInfo.newBuilder()
                    .setGuid(cursor.getString(cursor.getColumnIndex(Schema.KEY_guid)))
                    .setKey(ByteString.copyFrom(cursor.getBlob(cursor.getColumnIndex(Schema.KEY_key))))
                    .setFileHash(cursor.getString(cursor.getColumnIndex(Schema.KEY_fileHash)))
                if (cursor.getString(cursor.getColumnIndex(Schema.KEY_domain)) != null) {
                    fileVaultInfo.domain = cursor.getString(cursor.getColumnIndex(Schema.KEY_domain))
                }
                fileVaultInfo.build()
            } else {
                null
            }
        }
    }

    /**
     * Download, decrypt and parse run in sequence; a failure in any step gives null and a debug
     * log.
     */
    private fun downloadFileVaultFromServer(uploader: SelrofenUserInterface?, fileVaultInfo: FileVaultInfo): FileVault? {
        val success = fileManager.downloadFile(uploader, fileVaultInfo.guid, fileVaultInfo.fileHash, fileVaultInfo.domain)
        if (!success) {
            Timber.d("Unable to download FileVault %s from server", fileVaultInfo.guid)
            return null
        }
        val file: java.io.File = decryptEncryptedFileVaultFile(fileVaultInfo) ?: run {
            Timber.d("Unable to decrypt encrypted FileVault")
            return null
        }
        return parseDecryptedFileVaultFile(file)
    }

    /**
     * Serialises the vault to a temporary plaintext file, encrypts it with no preset guid so the
     * file manager supplies one, and deletes the temp file. The returned builder holds the new
     * guid, key and hash, with the configured server base URL as its domain, which the upload step
     * may replace.
     */
    private fun encryptFileVault(fileVault: FileVault): FileVaultInfo.Builder? {
        val tempFile = fileManager.createTemporaryFile()
        try {
            // Both streams are closed by use even when the copy throws.
            ByteArrayInputStream(fileVault.toByteArray()).use { bais ->
                FileOutputStream(tempFile).use { fos -> bais.copyTo(fos) }
            }
        } catch (e: Exception) {
            Timber.d("Unable to write FileVault to temp file")
            return null
        }
        val request = FileEncryptionRequest(tempFile.absolutePath, null)
        val encryptionResult = fileManager.encryptFile(request)
        // The plaintext copy is deleted whether encryption succeeded or not.
        tempFile.delete()
        if (!encryptionResult.success) {
            Timber.d("Unable to encrypt FileVault")
            return null
        }

        return FileVaultInfo.newBuilder()
            .setGuid(encryptionResult.guid)
            .setKey(ByteString.copyFrom(encryptionResult.decryptionKey))
            .setFileHash(encryptionResult.fileHash)
            .setDomain(networkClient.config.server.baseURL)
    }

    /**
     * Encrypts and uploads a vault and returns its unbuilt info so callers can append actions. A
     * file API version of 2 or more uploads through the proxy, taking its guid and, if given, its
     * domain; lower versions upload directly and take the domain from the result. Any failure
     * gives null. A missing session makes the !! throw. Nothing is written to the table here.
     */
    private fun encryptAndUploadFileVault(fileVault: FileVault, vGroupID: String): FileVaultInfo.Builder? {
        val fileVaultInfoBuilder = encryptFileVault(fileVault) ?: run {
            Timber.e("Unable to encrypt FileVault")
            return null
        }

        // upload through the file proxy when the file API supports it
        val useFileProxy = SelrofenSession.getActiveSession()!!.fileApiVersion >= 2
        if (useFileProxy) {
            Timber.i("Uploading file vault using file proxy")
            val proxyResponse = fileManager.uploadFileWithProxy(fileVaultInfoBuilder.guid, vGroupID)
            if (proxyResponse == null || proxyResponse.guid.isEmpty()) {
                Timber.e("Unable to upload FileVault")
                return null
            }
            fileVaultInfoBuilder.guid = proxyResponse.guid
            proxyResponse.domain?.let { proxyDomain ->
                fileVaultInfoBuilder.domain = proxyDomain
            }
        } else {
            Timber.i("Uploading file vault without file proxy")
            val uploadResult = fileManager.uploadFile(fileVaultInfoBuilder.guid)
            if (!uploadResult.success) {
                Timber.e("Unable to upload FileVault")
                return null
            }
            fileVaultInfoBuilder.domain = uploadResult.domain
        }

        return fileVaultInfoBuilder
    }

    private fun decryptEncryptedFileVaultFile(fileVaultInfo: FileVaultInfo): java.io.File? {
        val guid = fileVaultInfo.guid
        val decryptionRequest = FileDecryptionRequest(
            guid,
            fileVaultInfo.key.toByteArray(),
            context.decryptedFileDirectory.absolutePath,
            guid,
            true
        )
        // The decrypted file is written to the decrypted-file directory under the vault's guid as
        // its name.
        val decryptionResult = fileManager.decryptFile(decryptionRequest)
        val decryptedFile = decryptionResult.decryptedFile
        // Success alone is not enough; a result without a file is also treated as failure.
        if (!decryptionResult.success || decryptedFile == null) {
            Timber.d("Unable to decrypt FileVault %s", fileVaultInfo.guid)
            return null
        }
        return decryptedFile
    }

    /**
     * Any parse failure is logged and gives null, with the stream closed by use. Opening the
     * stream happens outside the try, so a missing file throws to the caller.
     */
    private fun parseDecryptedFileVaultFile(decryptedFile: java.io.File): FileVault? {
        FileInputStream(decryptedFile).use { fis ->
            try {
                return FileVault.parseFrom(fis)
            } catch (e: Exception) {
                Timber.d(e)
                return null
            }
        }
    }

    /**
     * Database Table Schema
     */
    class Schema : BaseColumns {
        companion object {
            const val TABLE_NAME = "Selrofen_File_Vault"
            /**
             * These column names are used both by CREATE_TABLE and by the ContentValues and query
             * code above, so they must stay in step.
             */
            const val KEY_vGroupID = "vGroupID"
            const val KEY_guid = "guid"
            const val KEY_key = "key"
            const val KEY_fileHash = "fileHash"
            const val KEY_domain = "domain"
            /**
             * vGroupID is UNIQUE, which is what makes the REPLACE insert keep one row per
             * conversation. SQLite treats the declared TEXT and BLOB types as affinities, so the
             * key bytes and hash string are stored as they are put.
             */
            val CREATE_TABLE: String = String.format(
                "CREATE TABLE %s (%s TEXT UNIQUE, %s TEXT, %s TEXT, %s BLOB,%s TEXT);",
                TABLE_NAME, KEY_vGroupID, KEY_guid, KEY_key, KEY_fileHash, KEY_domain
            )
        }
    }
}
