/*
 * Presents the file vault of one group conversation as a folder browser. It lets the user open,
 * export, copy names of, rename, move, add, delete and upload nodes. Each change goes through an
 * Rx call to FileVaultManager on the io scheduler, with the result handled on the main thread. On
 * success it rebuilds FileVaultDirectory, finds the current folder again by uuid (falling back to
 * root) and passes the new root to onFileVaultUpdated. Upload progress lives in a companion-level
 * map keyed by file guid, and each entry records its parent folder guid and status.
 * navigateToFolder reads that map to decide which progress rows and buttons to show.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.text.InputFilter
import android.view.View
import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.FileParams
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.enterprise.util.EventBusManager
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.copyTextToClipboard
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getShownNameInfo
import com.selrofen.enterprise.util.hasRoomGroupLicenseUsers
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.enterprise.util.isOpeningFileExternallyPossible
import com.selrofen.enterprise.util.exportFile
import com.selrofen.enterprise.util.viewFile
import com.selrofen.files.FileImportResult
import com.selrofen.files.FileManager
import com.selrofen.files.FileVaultDirectory
import com.selrofen.files.FileVaultManager
import com.selrofen.files.toByteString
import com.selrofen.files.toUUID
import com.selrofen.proto.MessageProto
import com.selrofen.session.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.UUID
import timber.log.Timber

class FileDirectoryPresenter(context: Context, val sessionManager: SessionManager,
                             private val fileVaultManager: FileVaultManager,
                             private val fileManager: FileManager,
                             private val conversationRepository: ConvoRepository,
                             private val appBag: CompositeDisposable, private val vGroupID: String,
                             private val eventBusManager: EventBusManager,
                             private val startingDirectoryUUID: String?,
                             private val startingDirectoryPath: String?): FileDirectoryBasePresenter<FileDirectoryPresenter.FileDirectoryView>(context, sessionManager, fileVaultManager, fileManager, conversationRepository, appBag, vGroupID, eventBusManager, startingDirectoryUUID, startingDirectoryPath) {

    /**
     * Exposes the constructor context so this class can resolve strings, build AttachmentMetaData
     * and call the file helpers.
     */
    internal val context = context

    /**
     * Looked up from the repository on every read rather than cached, so it reflects the latest
     * conversation state. Callers that need it return early when it is null.
     */
    private val convo: SelrofenConvoInterface?
        get() = conversationRepository.get(vGroupID)

    /**
     * Redraws the current folder, or root if none is set, and then retries failed uploads that
     * belong to the folder now shown.
     */
    override fun onFileVaultRefreshed() {
        navigateToFolder(currentNode ?: fileVaultDirectory.rootFolderNode)
        // The map is copied to a list first because each retry writes back into the map while this
        // filtered list is being walked.
        val failedItems = uploadingItemsStateMap.toList().filter {
            it.second.parentGuid == currentNode?.guid && it.second.status == UploadingItemStatus.FAILED
        }
        failedItems.forEach { uploadFailedFileToFileVault(vGroupID, it) }
    }

    /**
     * A folder click opens the folder. A file click opens the file when an external app can handle
     * it. Otherwise it falls back to the options menu, and does nothing when no anchor view is
     * given.
     */
    override fun onDirectoryItemClicked(node: FileVaultDirectory.Node, optionsButtonAnchorView: View?) {
        if (node is FileVaultDirectory.Node.Folder) {
            navigateToFolder(node)
        } else if (node is FileVaultDirectory.Node.File) {
            when {
                isOpenFilePossible(node) -> {
                    viewFile(node)
                }
                optionsButtonAnchorView != null -> onOptionsButtonClicked(optionsButtonAnchorView, node)
            }
        }
    }

    /**
     * Only moderators get the modify options, and never inside the generated folder; the open
     * option depends on whether the file can be opened externally.
     */
    fun onOptionsButtonClicked(anchor: View, node: FileVaultDirectory.Node) {
        if (node is FileVaultDirectory.Node.Folder) {
            view?.showFolderOptionSelectDialog(anchor, node, showFolderModeratorOptions(node))
        }
        else if (node is FileVaultDirectory.Node.File) {
            view?.showFileOptionSelectDialog(anchor, node, isSelfUserModerator(), isOpenFilePossible(node), showFileModifyOptions(node))
        }
    }

    override fun updateViewWhenMembershipChanged() {
        navigateToFolder(currentNode ?: fileVaultDirectory.rootFolderNode)
    }

    /**
     * Stores the folder as current before anything else, because getItemsList, the FAB flags and
     * the empty state all depend on the current folder and the upload map.
     */
    override fun navigateToFolder(folderNode: FileVaultDirectory.Node.Folder) {
        currentNode = folderNode
        updateSortingState(sortingState, false)
        // This local shadows the parameter and reads the field just assigned, falling back to
        // root.
        val folderNode = currentNode ?: fileVaultDirectory.rootFolderNode

        val folderItemsList = getItemsList(folderNode)

        // The empty state takes the item count. For example, root with one item still counts as
        // empty, while the generated folder needs zero items.
        view?.updateCurrentView(
                title = getNodeTitle(folderNode),
                showUploadFab = showUploadFab(folderNode),
                showProgressFab = showProgressFab(),
                items = folderItemsList,
                emptyDirectoryState = showEmptyLayout(folderNode, folderItemsList.size))
    }

    /**
     * Removing the entry before cancelling matters. The upload's error callback checks the map, so
     * a cancelled request is not marked FAILED and no error is shown for it.
     */
    fun onCancelUploadButtonClicked(fileUploadItem: FileUploadItemModel) {
        uploadingItemsStateMap.remove(fileUploadItem.uploadParams.guid)

        val guid = fileUploadItem.uploadParams.guid
        fileManager.cancelFileRequest(guid)
        refreshDirectory()
    }

    /**
     * Combines the file manager's state for this guid with metadata wrapped from the node and lets
     * the file manager open it.
     */
    fun viewFile(fileNode: FileVaultDirectory.Node.File) {
        val guid = fileNode.file.fileMetadata.guid
        val fileState = fileManager.getFileState(guid)
        val attachmentMetaData = AttachmentMetaData(fileNode.file.fileMetadata)
        fileManager.viewFile(fileState, attachmentMetaData, context)
    }

    /**
     * Decides both direct opening on click and whether the Open option appears in the file menu.
     */
    private fun isOpenFilePossible(fileNode: FileVaultDirectory.Node.File): Boolean {
        val attachmentMetaData = AttachmentMetaData(fileNode.file.fileMetadata)
        return fileManager.isOpeningFileExternallyPossible(context, attachmentMetaData)
    }

    /**
     * Same flow as viewFile, but it takes proto metadata directly and exports instead of viewing.
     */
    fun exportFile(fileMetadata: MessageProto.MessageBody.File.Metadata) {
        val guid = fileMetadata.guid
        val fileState = fileManager.getFileState(guid)
        val attachmentMetaData = AttachmentMetaData(fileMetadata)
        fileManager.exportFile(fileState, attachmentMetaData, context)
    }

    fun copyNodeName(node: FileVaultDirectory.Node) {
        val nodeName = when (node) {
            is FileVaultDirectory.Node.Folder -> node.folder.name
            is FileVaultDirectory.Node.File -> node.file.fileMetadata.name
        }
        context.copyTextToClipboard(nodeName)
    }

    /**
     * An empty or null result is treated as a failed move. A malformed uuid string makes
     * UUID.fromString throw. A well-formed uuid with no matching folder lands on root.
     */
    fun onMoveNodeResult(newParentUUID: String?) {
        if (newParentUUID.isNullOrEmpty()) {
            showGenericError()
            return
        }
        // Folders are keyed by the uuid's byte string, so the string has to be parsed and
        // converted before the lookup.
        currentNode = fileVaultDirectory.folderNodes[UUID.fromString(newParentUUID).toByteString()]
                ?: fileVaultDirectory.rootFolderNode
        val currentNode = currentNode
        navigateToFolder(currentNode ?: fileVaultDirectory.rootFolderNode)
    }

    /**
     * Folders are renamed as a whole name with no extension. Files are split so only the base name
     * is edited and the extension is shown separately.
     */
    fun renameNodeOptionSelected(node: FileVaultDirectory.Node) {
        if (node is FileVaultDirectory.Node.Folder) {
            view?.showRenameNodeDialog(node, true, node.folder.name, "", FOLDER_INPUT_FILTERS)
        } else if (node is FileVaultDirectory.Node.File) {
            val name = node.file.fileMetadata.name
            // a name without a dot has no extension
            val indexOfExtension = name.lastIndexOf('.').let { if (it < 0) name.length else it }
            val extension = name.substring(indexOfExtension)
            view?.showRenameNodeDialog(node, false, name.substring(0, indexOfExtension), extension, FILE_INPUT_FILTERS)
        }
    }

    /**
     * Keeping the node's own name counts as no clash. Only siblings of the same kind in the
     * current folder are compared, using exact case-sensitive equality. A file and a folder may
     * share a name, and a null current folder means no clash.
     */
    fun doesNodeNameExistInFolder(node: FileVaultDirectory.Node, newName: String): Boolean {
        if (node is FileVaultDirectory.Node.Folder) {
            if (node.folder.name == newName)
                return false
            currentNode?.children?.forEach {
                if (it is FileVaultDirectory.Node.Folder && it.folder.name == newName) return true
            }
        } else if (node is FileVaultDirectory.Node.File) {
            if (node.file.fileMetadata.name == newName)
                return false
            currentNode?.children?.forEach {
                if (it is FileVaultDirectory.Node.File && it.file.fileMetadata.name == newName) return true
            }
        }

        return false
    }

    /**
     * An unchanged name returns without a server call. Otherwise the request goes to the
     * type-specific rename.
     */
    fun renameNode(node: FileVaultDirectory.Node, newName: String) {
        if (node is FileVaultDirectory.Node.Folder) {
            if (node.folder.name == newName)
                return
            renameFolderInFileVault(node, newName)
        } else if (node is FileVaultDirectory.Node.File) {
            if (node.file.fileMetadata.name == newName)
                return
            renameFileInFileVault(node, newName)
        }
    }

    /**
     * Does nothing unless a current folder exists. The renamed folder itself may be a child of
     * that folder.
     */
    private fun renameFolderInFileVault(folderNode: FileVaultDirectory.Node.Folder, newFolderName: String) {
        currentNode ?: return
        currentNode?.folder ?: return

        fileVaultManager.renameFolderFromFileVault(vGroupID, folderNode.folder, newFolderName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Nodes from the old directory belong to the old tree, so the current folder
                    // is looked up again by uuid in the new one. If it is gone, root is used.
                    val newDirectory = FileVaultDirectory(it.fileVault, context)
                    fileVaultDirectory = newDirectory
                    if (currentNode == null) {
                        currentNode = fileVaultDirectory.rootFolderNode
                    } else {
                        currentNode = currentNode?.run {
                            fileVaultDirectory.folderNodes[folder.uuid] ?: fileVaultDirectory.rootFolderNode
                        }
                    }
                    onFileVaultUpdated(newDirectory.rootFolderNode, it)
                }, {
                    // On failure the directory is left unchanged and only the error handler runs.
                    handleError(it)
                })
                .disposeBy(appBag)
    }

    /**
     * Same flow as folder rename: guard on a current folder, call the server, rebuild the tree,
     * find the current folder again and notify.
     */
    private fun renameFileInFileVault(fileNode: FileVaultDirectory.Node.File, newFileName: String) {
        currentNode ?: return
        currentNode?.folder ?: return

        fileVaultManager.renameFileInFileVault(vGroupID, fileNode.file, newFileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val newDirectory = FileVaultDirectory(it.fileVault, context)
                    fileVaultDirectory = newDirectory
                    if (currentNode == null) {
                        currentNode = fileVaultDirectory.rootFolderNode
                    } else {
                        currentNode = currentNode?.run {
                            fileVaultDirectory.folderNodes[folder.uuid] ?: fileVaultDirectory.rootFolderNode
                        }
                    }
                    onFileVaultUpdated(newDirectory.rootFolderNode, it)
                }, {
                    handleError(it)
                })
                .disposeBy(appBag)
    }

    /**
     * The vGroupID parameter shadows the field, and the request uses the parameter. The new folder
     * is created under the current folder, and the guards return before the call when there is
     * none.
     */
    fun addFolderToFileVault(vGroupID: String, folderName: String) {
        currentNode ?: return
        currentNode?.folder ?: return
        fileVaultManager.addFolderToFileVault(vGroupID, folderName, currentNode?.folder!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val newDirectory = FileVaultDirectory(it.fileVault, context)
                    fileVaultDirectory = newDirectory
                    if (currentNode == null) {
                        currentNode = fileVaultDirectory.rootFolderNode
                    } else {
                        currentNode = currentNode?.run {
                            fileVaultDirectory.folderNodes[folder.uuid] ?: fileVaultDirectory.rootFolderNode
                        }
                    }
                    onFileVaultUpdated(newDirectory.rootFolderNode, it)
                }, {
                    handleError(it)
                })
                .disposeBy(appBag)
    }

    /**
     * Guests may upload only when the conversation has licensed group users; otherwise an alert is
     * shown. A failed import is only logged. The upload is always placed in the folder current at
     * call time.
     */
    fun uploadFileToFileVault(vGroupId: String, importResult: FileImportResult) {
        val currentNode = currentNode ?: return
        val convo = convo ?: return
        if (sessionManager.isGuestMode() && !convo.hasRoomGroupLicenseUsers()) {
            view?.showLimitedGuestAccessAlert()
            return
        }

        if (!importResult.success) {
            Timber.e("Attachment import failed")
            return
        }

        Timber.d("Attachment import success")
        // Audio duration is fixed at 0. The uploader is the self user's server id hash, and the
        // timestamp comes from the app clock, which getCurrentUploadingItems later uses to sort.
        val uploadParams = FileParams.Builder()
                .setMimeType(importResult.mimeType)
                .setFileName(importResult.fileName)
                .setGuid(importResult.guid)
                .setAudioDuration(0)
                .setUploadedByUser(SelrofenUser.getSelfUser().serverIdHash)
                .setUploadedTimestamp(SelrofenCore.coreContext.appClock.currentTime)
                .setPreviewGuid(importResult.previewGuid)
                .setPreviewSize(importResult.previewFileSize)
                .setPreviewFileName(importResult.previewFileName)
                .build()

        // The entry is registered as IN_PROGRESS before navigating, so the redraw already shows
        // the progress row and the progress FAB. maxProgress is the imported file size.
        uploadingItemsStateMap[uploadParams.guid] = UploadingItemState(
                uploadingItem = FileUploadItemModel(uploadParams = uploadParams, maxProgress = importResult.fileSize),
                parentGuid = currentNode.guid,
                status = UploadingItemStatus.IN_PROGRESS
        )

        navigateToFolder(currentNode)

        addFileToFileVault(vGroupId, uploadParams.guid, uploadParams)
    }

    /**
     * Reuses the stored params and guid of a failed entry, so no new import happens; the guest
     * check is repeated because the conversation may have changed.
     */
    private fun uploadFailedFileToFileVault(vGroupId: String, fileItemState: Pair<String, UploadingItemState>) {
        val currentNode = currentNode ?: return
        val convo = convo ?: return
        if (sessionManager.isGuestMode() && !convo.hasRoomGroupLicenseUsers()) {
            view?.showLimitedGuestAccessAlert()
            return
        }

        val fileUploadGuid = fileItemState.first
        // Changes the stored state object itself and writes it back under the same guid, which
        // turns the row from failed back to in progress.
        fileItemState.second.status = UploadingItemStatus.IN_PROGRESS
        uploadingItemsStateMap[fileUploadGuid] = fileItemState.second

        navigateToFolder(currentNode)

        addFileToFileVault(vGroupId, fileUploadGuid, fileItemState.second.uploadingItem.uploadParams)
    }

    /**
     * Captures the current folder once. Both the target of the upload and the folder redrawn on
     * error are the folder current when the upload started, even if the user navigated away.
     */
    private fun addFileToFileVault(vGroupId: String, fileUploadGuid: String, fileUploadParams: FileParams) {
        val currentNode = currentNode ?: return

        fileVaultManager.addFileToFileVault(vGroupId, fileUploadParams, currentNode.folder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ fileVaultPair ->
                    // remove from upload state queue to hide progress
                    uploadingItemsStateMap.remove(fileUploadGuid)

                    val newDirectory = FileVaultDirectory(fileVaultPair.fileVault, context)
                    fileVaultDirectory = newDirectory
                    // this.currentNode is needed here because the captured local shadows the
                    // field. The field is what gets re-resolved against the new tree.
                    if (this.currentNode == null) {
                        this.currentNode = fileVaultDirectory.rootFolderNode
                    } else {
                        this.currentNode = this.currentNode?.run {
                            fileVaultDirectory.folderNodes[folder.uuid] ?: fileVaultDirectory.rootFolderNode
                        }
                    }
                    onFileVaultUpdated(newDirectory.rootFolderNode, fileVaultPair)
                }, {
                    // make sure uploading is not canceled
                    if (isRequestNotCanceled(uploadingItemsStateMap, fileUploadGuid)) {
                        // The entry is kept with FAILED status so onFileVaultRefreshed can retry
                        // it later. Failed entries do not count as active uploads.
                        uploadingItemsStateMap[fileUploadGuid]?.status = UploadingItemStatus.FAILED
                        navigateToFolder(currentNode)
                        handleError(it, fileUploadGuid)
                    }
                })
                .disposeBy(appBag)
    }

    /**
     * Deleting a folder refreshes the same way as the other edits. If the deleted folder was the
     * current one, its uuid is no longer found and the view falls back to root.
     */
    private fun deleteFolderFromFileVault(vGroupID: String, folderNode: FileVaultDirectory.Node.Folder) {
        fileVaultManager.deleteFolderFromFileVault(vGroupID, folderNode.folder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val newDirectory = FileVaultDirectory(it.fileVault, context)
                    fileVaultDirectory = newDirectory
                    if (currentNode == null) {
                        currentNode = fileVaultDirectory.rootFolderNode
                    } else {
                        currentNode = currentNode?.run {
                            fileVaultDirectory.folderNodes[folder.uuid] ?: fileVaultDirectory.rootFolderNode
                        }
                    }
                    onFileVaultUpdated(newDirectory.rootFolderNode, it)
                }, {
                    handleError(it)
                })
                .disposeBy(appBag)
    }

    /**
     * Deleting a file refreshes the same way; the current folder normally survives because only
     * the file was removed.
     */
    private fun deleteFileFromFileVault(vGroupID: String, fileNode: FileVaultDirectory.Node.File) {
        fileVaultManager.deleteFileFromFileVault(vGroupID, fileNode.file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val newDirectory = FileVaultDirectory(it.fileVault, context)
                    fileVaultDirectory = newDirectory
                    if (currentNode == null) {
                        currentNode = fileVaultDirectory.rootFolderNode
                    } else {
                        currentNode = currentNode?.run {
                            fileVaultDirectory.folderNodes[folder.uuid] ?: fileVaultDirectory.rootFolderNode
                        }
                    }
                    onFileVaultUpdated(newDirectory.rootFolderNode, it)
                }, {
                    handleError(it)
                })
                .disposeBy(appBag)
    }

    /**
     * Dispatches on node type. The when covers both node kinds, so every node reaches one of the
     * two deletes.
     */
    fun deleteNodeFromFileVault(vGroupID: String, node: FileVaultDirectory.Node) {
        when (node) {
            is FileVaultDirectory.Node.File -> deleteFileFromFileVault(vGroupID, node)
            is FileVaultDirectory.Node.Folder -> deleteFolderFromFileVault(vGroupID, node)
        }
    }

    /**
     * A file inside the generated folder uses a message with only the file name. Other files and
     * folders also include the conversation name, or "" when the conversation is missing. A folder
     * with children gets the warning variant.
     */
    fun getRemoveConfirmationMessageForNode(node: FileVaultDirectory.Node): String {
        val convoName = convo?.name ?: ""
        return when (node) {
            is FileVaultDirectory.Node.File -> {
                if (node.parent?.isGeneratedFolder == true) {
                    context.getString(R.string.dialog_message_saved_from_messages_file_deletion, node.file.fileMetadata.name)
                } else {
                    context.getString(R.string.dialog_message_file_folder_deletion, node.file.fileMetadata.name, convoName)
                }
            }
            is FileVaultDirectory.Node.Folder -> {
                val stringId = when {
                    node.children.isNotEmpty() -> R.string.dialog_message_folder_deletion_with_children
                    else -> R.string.dialog_message_file_folder_deletion
                }
                context.getString(stringId, node.folder.name, convoName)
            }
        }
    }

    /**
     * Passes the possibly null conversation on unchanged, so the extension function handles the
     * missing case.
     */
    fun getShownNameInfo(): String {
        return convo.getShownNameInfo(context)
    }

    /**
     * Root counts as empty with up to one item, and only moderators get the upload button in that
     * state. The generated folder counts as empty only with zero items. Any other folder shows its
     * list even when empty.
     */
    private fun showEmptyLayout(folderNode: FileVaultDirectory.Node.Folder, itemsSize: Int): EmptyDirectoryState? {
        return when {
            folderNode.isRoot() && itemsSize <= 1 -> {
                if (isSelfUserModerator()) {
                    EmptyDirectoryState(titleText = context.getString(R.string.file_directory_empty_state_title_moderators),
                            descriptionText = context.getString(R.string.file_directory_empty_state_description_moderators),
                            showUploadFileButton = true)
                } else {
                    EmptyDirectoryState(titleText = context.getString(R.string.file_directory_empty_state_title_members),
                            descriptionText = context.getString(R.string.file_directory_empty_state_description_members),
                            showUploadFileButton = false)
                }
            }
            folderNode.isGeneratedFolder && itemsSize <= 0 -> {
                EmptyDirectoryState(titleText = context.getString(R.string.saved_from_messages_empty_state_title),
                        descriptionText = context.getString(R.string.saved_from_messages_empty_state_description),
                        showUploadFileButton = false)
            }
            else -> null
        }
    }

    /**
     * Returns only IN_PROGRESS uploads whose parent is the current folder, oldest first by
     * uploaded timestamp, so failed rows and uploads into other folders are left out.
     */
    override fun getCurrentUploadingItems(): List<FileUploadItemModel> {
        return if (anyFileUploadsActive()) {
            val currentNode = currentNode
            uploadingItemsStateMap.values.toList().filter {
                it.parentGuid == currentNode?.guid && it.status == UploadingItemStatus.IN_PROGRESS
            }.map {
                it.uploadingItem
            }.sortedBy {
                it.uploadParams.uploadedTimestamp
            }
        } else {
            listOf()
        }
    }

    /**
     * The upload FAB is hidden in the generated folder, for non-moderators, and while any upload
     * anywhere in the map is active, since the progress FAB takes its place.
     */
    private fun showUploadFab(folderNode: FileVaultDirectory.Node.Folder) =
            !folderNode.isGeneratedFolder && isSelfUserModerator() && !showProgressFab()

    private fun showFolderModeratorOptions(folderNode: FileVaultDirectory.Node.Folder) =
            !folderNode.isGeneratedFolder && isSelfUserModerator()

    /**
     * A file with no parent gets no modify options, because null == false is false.
     */
    private fun showFileModifyOptions(fileNode: FileVaultDirectory.Node.File) =
            fileNode.parent?.isGeneratedFolder == false && isSelfUserModerator()

    /**
     * A missing conversation or self user means not a moderator.
     */
    private fun isSelfUserModerator(): Boolean = convo?.selfUser?.isMaster ?: false

    private fun showProgressFab(): Boolean {
        return anyFileUploadsActive()
    }

    /**
     * Any entry not FAILED counts as active, including uploads into other folders. Because the map
     * is in the companion, this also covers entries added by other instances of this presenter.
     */
    private fun anyFileUploadsActive(): Boolean {
        if (uploadingItemsStateMap.isEmpty()) {
            return false
        }
        return uploadingItemsStateMap.values.toList().any { it.status != UploadingItemStatus.FAILED }
    }

    /**
     * Adding a folder is allowed only below depth 2. For example, a current folder at depth 1
     * allows it, while depth 2 does not. Without a current folder, root's depth is used.
     */
    fun isAddFolderPossible(): Boolean {
        return (currentNode ?: fileVaultDirectory.rootFolderNode).getDepth() < MAX_FOLDER_DEPTH
    }

    /**
     * Turns the folder's byte-string uuid back into the standard uuid string, and returns null
     * when no current folder is set.
     */
    fun getCurrentNodeUUID(): String? = currentNode?.folder?.uuid?.let { it.toUUID().toString() }

    interface FileDirectoryView : FileDirectoryBasePresenter.FileDirectoryBaseView {
        fun showFolderOptionSelectDialog(anchor: View, folderNode: FileVaultDirectory.Node.Folder, showModeratorOptions: Boolean)
        fun showFileOptionSelectDialog(anchor: View, fileNode: FileVaultDirectory.Node.File, showModeratorOptions: Boolean, showOpenOption: Boolean, showRenameOption: Boolean)
        /**
         * The current name and the extension arrive separately, as split by
         * renameNodeOptionSelected. isFolder tells the dialog which kind of node it edits.
         */
        fun showRenameNodeDialog(node: FileVaultDirectory.Node, isFolder: Boolean, currentName: String, extension: String, inputFilter: Array<InputFilter>)
        fun showLimitedGuestAccessAlert()
    }

    /**
     * Presence in the map means the upload is still wanted, because cancelling removes the entry
     * and a successful upload removes it too.
     */
    private fun isRequestNotCanceled(map: MutableMap<String, UploadingItemState>, guid: String): Boolean {
        return map.containsKey(guid)
    }

    /**
     * Values here are shared by every instance of this presenter, so upload state is kept even
     * when a presenter is recreated.
     */
    companion object {
        /**
         * Checked by isAddFolderPossible against the current folder's depth.
         */
        private const val MAX_FOLDER_DEPTH = 2
        /**
         * Used by isNodeNameTooLong. A name of exactly 256 characters is still allowed, while 257
         * is too long.
         */
        const val MAX_NODE_NAME_LENGTH = 256
        // upload state per file guid
        val uploadingItemsStateMap = mutableMapOf<String, UploadingItemState>()

        /**
         * Folder and file names get different input filters, and renameNodeOptionSelected chooses
         * between them by node type.
         */
        val FOLDER_INPUT_FILTERS = arrayOf(SelrofenEnterpriseUtil.fileDirectoryFolderNameInputFilter)
        val FILE_INPUT_FILTERS = arrayOf(SelrofenEnterpriseUtil.fileDirectoryFileNameInputFilter)
    }

    /**
     * Compares only the length passed in, so the caller decides whether that length includes a
     * file's extension.
     */
    fun isNodeNameTooLong(nodeNameLength: Int): Boolean {
        return nodeNameLength > MAX_NODE_NAME_LENGTH
    }
}
