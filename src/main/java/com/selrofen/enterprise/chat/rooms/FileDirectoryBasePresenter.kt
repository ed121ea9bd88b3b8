/*
 * Presents a group's file vault as a browsable folder tree. refreshDirectory loads the vault on an
 * IO thread, rebuilds a FileVaultDirectory on the main thread, resolves which folder is current
 * and then calls the subclass hook onFileVaultRefreshed. Subclasses provide navigation, item
 * clicks and upload items, while this class sorts the current folder's children in place, turns
 * them into item models for the view and routes errors to the event bus or a generic dialog.
 * currentNode stays null until a refresh sets it, so sorting and back navigation do nothing before
 * then. onFileVaultUpdated records the guid of a change this presenter made so
 * isRefreshDirectoryNeeded can tell it apart from other updates.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.View
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.enterprise.util.EventBusManager
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.files.FileManager
import com.selrofen.files.FileVaultDirectory
import com.selrofen.files.FileVaultDirectory.Node
import com.selrofen.files.FileVaultDirectory.Node.Folder
import com.selrofen.files.FileVaultManager
import com.selrofen.files.FileVaultManager.FileManagementError
import com.selrofen.files.FileVaultPair
import com.selrofen.files.toByteString
import com.selrofen.session.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import java.util.UUID

abstract class FileDirectoryBasePresenter<T : FileDirectoryBasePresenter.FileDirectoryBaseView>(
    private val context: Context,
    private val sessionManager: SessionManager,
    private val fileVaultManager: FileVaultManager,
    private val fileManager: FileManager,
    private val conversationRepository: ConvoRepository,
    private val appBag: CompositeDisposable,
    private val vGroupID: String,
    private val eventBusManager: EventBusManager,
    private val startingDirectoryUUID: String?,
    private val startingDirectoryPath: String?,
    ) : BasePresenter<T>() {

    companion object {
        /**
         * Newest first by date; this is the order until updateSortingState replaces it.
         */
        private val DEFAULT_SORTING_STATE = FileDirectorySortingState(sortCategory = DirectorySortCategory.DATE, sortOrder = DirectorySortOrder.DESCENDING)
        /**
         * Held in the companion, so every presenter instance and subclass shares one map; the
         * isRequestNotCanceled helper treats a guid's presence in such a map as meaning its upload
         * was not canceled.
         */
        val uploadingItemsStateMap = mutableMapOf<String, UploadingItemState>()
    }

    interface FileDirectoryBaseView : BaseView {
        fun updateCurrentView(
            title: String,
            parentFolderName: String? = null,
            showUploadFab: Boolean,
            showProgressFab: Boolean,
            items: List<Any>,
            emptyDirectoryState: EmptyDirectoryState?
        )
        fun updateSortingOrder(items: List<Any>, newSortingStateUI: SortingStateUI)
        fun handleFolderNotFoundError()
        fun removeLoadingItem()
    }

    /**
     * Looked up again on each call, so it reflects the repository's current state and may be null.
     */
    private fun getConvo(): SelrofenConvoInterface? = conversationRepository.get(vGroupID)

    protected var currentNode: Folder? = null
    /**
     * Starts from a null vault and is replaced on each successful refresh; other methods read
     * whichever instance is held.
     */
    protected var fileVaultDirectory: FileVaultDirectory = FileVaultDirectory(null, context)
    /**
     * Empty until onFileVaultUpdated records a guid, so before that any non-empty incoming guid
     * counts as needing a refresh.
     */
    private var lastSelfUpdatedFileVaultInfoGuid = ""
    protected var sortingState = DEFAULT_SORTING_STATE
    /**
     * Captured once at construction and used for every case-folding of names during sorting.
     */
    protected val locale: Locale = Locale.getDefault()

    fun refreshDirectory() {
        fileVaultManager.getFileVault(vGroupID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { view?.removeLoadingItem() }
                .map {
                    FileVaultDirectory(it.fileVault, context)
                }
                .subscribe({
                    fileVaultDirectory = it
                    val currentNodeLocal = currentNode
                    // On the first load the starting folder is chosen in order: by UUID, then by a
                    // non-empty path matching getPath, then an empty path selects the
                    // saved-from-messages folder, else root. For example, a null UUID with path ""
                    // opens the saved-from-messages folder.
                    if (currentNodeLocal == null) {
                        currentNode = (if (startingDirectoryUUID != null) {
                            fileVaultDirectory.folderNodes[UUID.fromString(startingDirectoryUUID).toByteString()]
                        } else if (!startingDirectoryPath.isNullOrEmpty()) {
                            fileVaultDirectory.folderNodes.values.firstOrNull { it.getPath() == startingDirectoryPath }
                        } else if (startingDirectoryPath != null && startingDirectoryPath!!.isEmpty()) {
                            fileVaultDirectory.folderNodes[FileVaultDirectory.SAVED_FROM_MESSAGES_FOLDER_UUID]
                        } else {
                            fileVaultDirectory.rootFolderNode
                        })
                    } else {
                        // Later refreshes look the folder up again in the new tree, because the
                        // old node objects belong to the replaced directory.
                        this.currentNode = if (currentNodeLocal.isRoot()) {
                            // The refreshed directory has its own root node instance.
                            fileVaultDirectory.rootFolderNode
                        } else {
                            fileVaultDirectory.folderNodes[currentNodeLocal.folder.uuid]
                        }
                    }
                    // A starting or current folder that no longer exists falls back to root, and
                    // the view is told the folder was not found.
                    if (currentNode == null) {
                        currentNode = fileVaultDirectory.rootFolderNode
                        view?.handleFolderNotFoundError()
                    }
                    // Runs on the main thread only after currentNode has been set, so subclasses
                    // can rely on it here.
                    onFileVaultRefreshed()
                }, {
                    // On a load failure the held directory is kept, which before any success is
                    // the empty initial one, and its root is shown.
                    currentNode = fileVaultDirectory.rootFolderNode
                    view?.handleFolderNotFoundError()
                    navigateToFolder(currentNode ?: fileVaultDirectory.rootFolderNode)
                })
                .disposeBy(appBag)
    }

    abstract fun onFileVaultRefreshed()

    /**
     * Does nothing here; subclasses override it to display a folder.
     */
    open fun navigateToFolder(folderNode: Folder) {

    }

    /**
     * Returns true only when a parent exists to navigate to; at root or before the first load it
     * returns false so the caller handles back itself.
     */
    fun onBackPressed() = currentNode?.parent?.let {
        navigateToFolder(it)
        true
    } ?: false

    open fun onDirectoryItemClicked(node: Node, optionsButtonAnchorView: View?) {
    }

    protected fun handleError(throwable: Throwable, fileUploadGuid: String? = null) {
        if (throwable is FileManagementError) {
            // The parent counts as deleted when its uuid is missing from folderNodes or is the
            // root's uuid. For example, an upload into a folder that a refresh has removed reports
            // true.
            val isParentFolderDeleted = !fileVaultDirectory.folderNodes.containsKey(throwable.parentFolder.uuid) || (fileVaultDirectory.rootFolderNode.folder.uuid == throwable.parentFolder.uuid)
            // Posts the upload guid with the error so listeners can match it to the failed upload.
            eventBusManager.postEvent(FileManagementErrorEvent(throwable, vGroupID, isParentFolderDeleted, fileUploadGuid))
        } else
            showGenericError()
    }

    abstract fun updateViewWhenMembershipChanged()

    protected fun showGenericError() {
        view?.showAlertDialog(
                context.getString(R.string.file_directory_generic_error_title),
                context.getString(R.string.file_directory_generic_error_body),
                false,
                context.getString(R.string.dialog_button_ok),
                { dialog, _ -> dialog.dismiss() }
        )
    }

    protected fun onFileVaultUpdated(newRootFolder: Folder, fileVaultPair: FileVaultPair) {
        // Stores the guid before navigating so a later isRefreshDirectoryNeeded call with this
        // same guid returns false.
        fileVaultPair.fileVaultInfo?.guid?.let { lastSelfUpdatedFileVaultInfoGuid = it }
        navigateToFolder(currentNode ?: newRootFolder)
        // Sends nothing when there is no active session or room state manager.
        sessionManager.activeSession?.roomStateManager?.sendSavedItemsControlMessage(vGroupID, fileVaultPair)
    }

    fun getCurrentSortingState() = sortingState

    /**
     * Sorts currentNode's children list in place, so the order stays in the tree and getItemsList
     * reads it; pass applyChangesToView false to sort without pushing to the view. With no current
     * folder, nothing changes, sortingState included.
     */
    fun updateSortingState(newSortingState: FileDirectorySortingState, applyChangesToView: Boolean = true) {
        currentNode?.let { currentNodeLocal ->
            when (newSortingState.sortCategory) {
                DirectorySortCategory.NAME -> {
                    // One or zero children is already sorted, so NAME and DATE skip the call.
                    if (currentNodeLocal.children.size > 1) {
                        if (newSortingState.sortOrder == DirectorySortOrder.ASCENDING) {
                            currentNodeLocal.children.sortBy { getNodeName(it) }
                        } else {
                            currentNodeLocal.children.sortByDescending { getNodeName(it) }
                        }
                    }
                }
                DirectorySortCategory.DATE -> {
                    if (currentNodeLocal.children.size > 1) {
                        if (newSortingState.sortOrder == DirectorySortOrder.ASCENDING) {
                            currentNodeLocal.children.sortBy { getNodeDate(it) }
                        } else {
                            currentNodeLocal.children.sortByDescending { getNodeDate(it) }
                        }
                    }
                }
                // Unlike NAME and DATE, SIZE always sorts, even with one child. Folders map to -1
                // and files to 1, so ascending puts folders first and descending puts files first;
                // size follows the order and name stays ascending. For a 10-byte file, a 5-byte
                // file and a folder, ascending gives folder, 5, 10 and descending gives 10, 5, folder.
                DirectorySortCategory.SIZE -> {
                    if (newSortingState.sortOrder == DirectorySortOrder.ASCENDING) {
                        currentNodeLocal.children.sortWith(
                                compareBy<Node>(this::getNodeTypeComparatorValue)
                                        .thenBy(this::getNodeSize)
                                        .thenBy(this::getNodeName))
                    } else {
                        currentNodeLocal.children.sortWith(
                                compareByDescending<Node>(this::getNodeTypeComparatorValue)
                                        .thenByDescending(this::getNodeSize)
                                        .thenBy(this::getNodeName))
                    }
                }
            }
            // Recorded even when the view is not updated, so getCurrentSortingState reflects the
            // applied order.
            sortingState = newSortingState
            if (applyChangesToView) {
                view?.updateSortingOrder(getItemsList(currentNodeLocal), getSortingStateUI(sortingState))
            }
        }
    }

    private fun getNodeTypeComparatorValue(node: Node) = when (node) {
        is Node.Folder -> -1
        is Node.File -> 1
    }

    /**
     * Lowercased with the captured locale so name order ignores case, putting "apple" before
     * "Banana".
     */
    internal fun getNodeName(node: Node) = when (node) {
        is Node.Folder -> node.folder.name.lowercase(locale)
        is Node.File -> node.file.fileMetadata.name.lowercase(locale)
    }

    /**
     * Folders use the modified time, falling back to created; files use modified, then pinned,
     * then uploaded.
     */
    private fun getNodeDate(node: Node) = when (node) {
        is Node.Folder -> if (node.folder.hasModifiedTimestamp()) {
            node.folder.modifiedTimestamp
        } else {
            node.folder.createdTimestamp
        }
        is Node.File -> if (node.file.fileMetadata.hasModifiedTimestamp()) {
            node.file.fileMetadata.modifiedTimestamp
        } else if (node.file.fileMetadata.hasPinnedTimestamp()) {
            node.file.fileMetadata.pinnedTimestamp
        } else {
            node.file.fileMetadata.uploadedTimestamp
        }
    }

    /**
     * Folders count as size 0; the SIZE sort groups them by type before size is compared.
     */
    internal fun getNodeSize(node: Node) = when (node) {
        is Node.Folder -> 0L
        is Node.File -> node.file.fileMetadata.size
    }

    fun getSortingStateUI(sortingState: FileDirectorySortingState = this.sortingState) =
            SortingStateUI(sortingState.sortCategory.nameRes, sortingState.sortOrder.orderIconRes)

    /**
     * Compares against the last self-made change; a null updatedGuid still differs from the
     * initial empty string and returns true.
     */
    fun isRefreshDirectoryNeeded(updatedGuid: String?) = lastSelfUpdatedFileVaultInfoGuid != updatedGuid

    open fun getItemsList(folderNode: Folder): List<Any> {
        // Mutates the root's children, so the move persists into later sorts' starting order.
        if (folderNode.isRoot()) {  // always keep the generated folder first if in the Root folder
            val idx = folderNode.children.indexOfFirst { node -> node is Node.Folder && node.isGeneratedFolder }
            // An idx of -1 means there is no generated folder and 0 means it is already first;
            // only a later position is moved.
            if (idx > 0) {
                // move the folder to the front
                val node = folderNode.children[idx]
                folderNode.children.removeAt(idx)
                folderNode.children.add(0, node)
            }
        }

        return mutableListOf<Any>().apply {
            addAll(folderNode.children.map {
                when (it) {
                    is Node.Folder -> FolderItemModel(it)
                    is Node.File -> FileItemModel(it, AttachmentMetaData(it.file.fileMetadata))
                }
            })
            val uploadItems = getCurrentUploadingItems()
            if (uploadItems.isNotEmpty()) {
                // Each upload item is inserted at index 0, so uploads come before all directory
                // items in reverse list order: uploads [a, b] give b, a, then the children.
                uploadItems.forEach { model ->
                    add(0, model)
                }
            }
        }
    }

    /**
     * The base class has no uploads; subclasses override this to show in-progress items.
     */
    protected open fun getCurrentUploadingItems(): List<FileUploadItemModel> = listOf()

    /**
     * Only the root has no parent, so it gets the localized root name instead of its folder name.
     */
    protected fun getNodeTitle(folderNode: Folder) = if (folderNode.parent != null) {
        folderNode.folder.name
    } else {
        context.getString(R.string.file_directory_root_name)
    }

    /**
     * False when the conversation or its self user is missing.
     */
    private fun isSelfUserModerator() = getConvo()?.selfUser?.isMaster ?: false

    private fun Map<String, UploadingItemState>.isRequestNotCanceled(guid: String) = containsKey(guid)

    /**
     * Returns whichever directory the last successful refresh built.
     */
    fun getCurrentFileVaultDirectory() = fileVaultDirectory
}
