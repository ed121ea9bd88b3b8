/*
 * Presents a picker that moves one file or folder of a file vault into a folder the user navigates
 * to. When the vault refreshes, onFileVaultRefreshed finds the item among the starting directory's
 * children, keeps it in moveNode, fills the header and shows the current folder. Folder taps
 * change currentNode, and moveNode() then sends the move request for currentNode on an IO thread.
 * On success it rebuilds fileVaultDirectory from the returned vault and ends the fragment.
 * moveNode() needs a refresh that found the item first; otherwise it only shows the generic error.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.EventBusManager
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getFileExtension
import com.selrofen.files.FileManager
import com.selrofen.files.FileVaultDirectory
import com.selrofen.files.FileVaultManager
import com.selrofen.files.toByteString
import com.selrofen.files.toUUID
import com.selrofen.session.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.UUID

/**
 * The item to move is located by the pair startingDirectoryUUID and moveItemUUID, and moveItemUUID
 * is the only argument not passed to the base presenter.
 */
class FileDirectoryMovePresenter(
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
    private val moveItemUUID: String?
) : FileDirectoryBasePresenter<FileDirectoryMovePresenter.FileDirectoryMoveView>(
    context,
    sessionManager,
    fileVaultManager,
    fileManager,
    conversationRepository,
    appBag,
    vGroupID,
    eventBusManager,
    startingDirectoryUUID,
    startingDirectoryPath
) {

    /**
     * Null until a refresh finds the item; getToolbarTitle and moveNode() show the generic error
     * while it is null.
     */
    private var moveNode: FileVaultDirectory.Node? = null

    override fun onFileVaultRefreshed() {
        // set up the move node and header UI
        if (startingDirectoryUUID != null && moveItemUUID != null) {
            // The UUID string becomes the byte-string key of folderNodes, and its children are
            // matched by guid against moveItemUUID. A missing folder or guid ends the chain as
            // null and falls through to showGenericError. UUID.fromString throws
            // IllegalArgumentException on a malformed string.
            fileVaultDirectory.folderNodes[UUID.fromString(startingDirectoryUUID).toByteString()]?.children
                ?.firstOrNull { it.guid == moveItemUUID }
                ?.let {
                    moveNode = it
                    if (it is FileVaultDirectory.Node.Folder) {
                        view?.updateMoveItemLayout(it.folder.name, R.drawable.folder_icon)
                        // Reuses currentNode when one is already set, so a refresh keeps the
                        // user's place instead of returning to root.
                        navigateToFolder(currentNode ?: fileVaultDirectory.rootFolderNode)
                    } else if (it is FileVaultDirectory.Node.File) {
                        // A null extension becomes the empty key. getValue throws
                        // NoSuchElementException for a key the map lacks unless the map has a
                        // default.
                        val fileExtension = getFileExtension(it.file.fileMetadata.mimetype) ?: ""
                        view?.updateMoveItemLayout(
                            it.file.fileMetadata.name,
                            FileItemAdapter.fileExtensionMap.getValue(fileExtension)
                        )
                        navigateToFolder(currentNode ?: fileVaultDirectory.rootFolderNode)
                    }
                    // Returning here skips the generic error. Each refresh looks the item up
                    // again in the refreshed tree.
                    return
                }
        }

        // show generic error if needed
        showGenericError()
    }

    /**
     * Re-renders whichever folder is current, or root if none is.
     */
    override fun updateViewWhenMembershipChanged() {
        navigateToFolder(currentNode ?: fileVaultDirectory.rootFolderNode)
    }

    override fun navigateToFolder(folderNode: FileVaultDirectory.Node.Folder) {
        // Set first because getItemsList, getToolbarTitle and getCurrentNodeParentName all read
        // currentNode.
        currentNode = folderNode
        updateSortingState(sortingState, false)

        val model = getItemsList(currentNode ?: fileVaultDirectory.rootFolderNode)
        view?.updateCurrentView(getToolbarTitle(), getCurrentNodeParentName(), false, false, model, null)
    }

    private fun getCurrentNodeParentName(): String? {
        // Null when the current folder has no parent. A root parent shows the localized root name
        // instead of its folder name.
        return currentNode?.parent?.let {
            if (it.isRoot()) {
                context.getString(R.string.file_directory_root_name)
            } else {
                it.folder.name
            }
        }
    }

    private fun getToolbarTitle(): String {
        // Called on every navigation, so navigating while moveNode is null shows the generic error
        // and an empty title.
        return when (moveNode) {
            is FileVaultDirectory.Node.Folder -> {
                context.getString(R.string.file_directory_move_folder)
            }
            is FileVaultDirectory.Node.File -> {
                context.getString(R.string.file_directory_move_file)
            }
            else -> {
                showGenericError()
                ""
            }
        }
    }

    override fun onDirectoryItemClicked(node: FileVaultDirectory.Node, optionsButtonAnchorView: View?) {
        // Only folders can be entered. File taps are ignored and the options anchor is unused.
        if (node is FileVaultDirectory.Node.Folder) {
            navigateToFolder(node)
        } else if (node is FileVaultDirectory.Node.File) {
            // doing nothing
        }
    }

    /**
     * Dispatches on the type of the found item; with no item it shows the generic error.
     */
    fun moveNode() {
        moveNode?.let {
            if (it is FileVaultDirectory.Node.Folder) {
                moveFolderInFileVault(it)
            } else if (it is FileVaultDirectory.Node.File) {
                moveFileInFileVault(it)
            }
        } ?: showGenericError()
    }

    private fun moveFileInFileVault(fileNode: FileVaultDirectory.Node.File) {
        // The destination is the folder being viewed; without one it shows the generic error. The
        // subscription is added to appBag.
        currentNode?.let { current ->
            fileVaultManager.moveExistingFileInFileVault(vGroupID, fileNode.file, current.folder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        fileVaultDirectory = FileVaultDirectory(it.fileVault, context)
                        // Old node objects belong to the previous tree, so the destination is
                        // found again by uuid in the new one, with root used when it is gone.
                        currentNode = if (currentNode == null) {
                            fileVaultDirectory.rootFolderNode
                        } else {
                            fileVaultDirectory.folderNodes[current.folder.uuid] ?: fileVaultDirectory.rootFolderNode
                        }

                        onFileVaultUpdated(fileVaultDirectory.rootFolderNode, it)
                        // The destination's byte-string uuid is turned back into a UUID string for
                        // the view.
                        view?.endFragmentTransaction(true, current.folder.uuid.toUUID().toString())
                    },
                    {
                        // Failures are left to handleError.
                        handleError(it)
                    }
                ).disposeBy(appBag)
        } ?: showGenericError()
    }

    private fun moveFolderInFileVault(folderNode: FileVaultDirectory.Node.Folder) {
        // The lambda parameter shadows the currentNode property, so the success handler writes
        // through this.currentNode.
        currentNode?.let { currentNode ->
            if (currentNode.getDepth() >= MAX_FOLDER_DEPTH) {
                view?.showAlertDialog(
                    context.getString(R.string.cannot_move_folder_title),
                    context.getString(R.string.move_folder_depth_error, folderNode.folder.name),
                    false,
                    context.getString(R.string.dialog_button_ok),
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                )
                // Because let is inline, this returns from moveFolderInFileVault itself, so the
                // elvis branch never runs.
                return
            } else {
                fileVaultManager.moveExistingFolderInFileVault(vGroupID, folderNode.folder, currentNode.folder)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            fileVaultDirectory = FileVaultDirectory(it.fileVault, context)
                            this.currentNode = if (this.currentNode == null) {
                                fileVaultDirectory.rootFolderNode
                            } else {
                                // Looks up the captured destination, not the property, so the uuid
                                // is the one the move was sent for.
                                fileVaultDirectory.folderNodes[currentNode.folder.uuid]
                                    ?: fileVaultDirectory.rootFolderNode
                            }

                            onFileVaultUpdated(fileVaultDirectory.rootFolderNode, it)
                            view?.endFragmentTransaction(true, currentNode.folder.uuid.toUUID().toString())
                        },
                        {
                            handleError(it)
                        }
                    ).disposeBy(appBag)
            }
        } ?: showGenericError()
    }

    override fun getItemsList(folderNode: FileVaultDirectory.Node.Folder): List<Any> {
		// Works on a new mutable copy of the base list; generated folders are removed only at
		// root, so they are not offered as destinations.
		return super.getItemsList(folderNode).toMutableList()
			.apply {
				if ((folderNode).isRoot()) {
					removeIf { it is FolderItemModel && it.folder.isGeneratedFolder }
				}
			}
    }

    /**
     * The view callbacks used by this presenter beyond the base view.
     */
    interface FileDirectoryMoveView : FileDirectoryBaseView {
        fun updateMoveItemLayout(moveItemText: String, moveItemIconRes: Int)
        /**
         * newParentUUID is the UUID string of the folder the item was moved into.
         */
        fun endFragmentTransaction(moveSuccessful: Boolean, newParentUUID: String)
    }

    companion object {
        /**
         * Compared with the destination's getDepth(), and any value at or above it refuses a
         * folder move.
         */
        const val MAX_FOLDER_DEPTH = 2
    }
}
