package com.selrofen.enterprise.chat.rooms

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.files.FileVaultPair
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Encodes logic for Saved Files and Saved Links menu options.
 */

class SavedItemsPresenter(private val context: Context) :
    BasePresenter<SavedItemsPresenter.SavedItemsView>() {

    /** Uses the RxJava library to refresh a room's saved files data. We initiate
     * an event chain by calling the getFileVault() function, along with parsing and fetching
     * an updated list of files.
     *
     * @param vGroupID String of the vroom's global ID to return files for.
     */
    fun refreshSavedFiles(vGroupID: String) {
        // Runs on the io scheduler and delivers on the main thread, so the map and the view calls
        // run on the main thread.
        App.appContext.fileVaultManager.getFileVault(vGroupID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { view?.removeLoadingItem() }
            .map { fileVaultResult ->
                val fileVaultPairInfo = fileVaultResult.fileVaultInfo
                val fileVault = fileVaultResult.fileVault

                // Both parts of the pair must be present; if either is missing the view gets an
                // empty list, not an error.
                if (fileVault != null && fileVaultPairInfo != null) {
                    // Reversed so the last entry in the vault comes first in the view.
                    fileVault.filesList.toSavedFilesModels().reversed()
                } else {
                    emptyList()
                }
            }.subscribe(
                { savedFileModels -> view?.setSavedFiles(savedFileModels) },
                { view?.handleRefreshError() }).disposeBy(activeUIBag)
    }

    /** Uses the RxJava library to refresh a room's saved links data. We initiate
     * an event chain by calling the getFileVault() function, along with parsing and fetching
     * an updated list of links. Function logic is very similar to refreshSavedFiles.
     *
     * @param vGroupID String of the vroom's global ID to return links for.
     */
    fun refreshSavedLinks(vGroupID: String) {
        // Disposal through activeUIBag triggers doOnDispose, which clears the loading item even if
        // no result arrives.
        App.appContext.fileVaultManager.getFileVault(vGroupID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { view?.removeLoadingItem() }
            .map { fileVaultResult ->
                val fileVaultPairInfo = fileVaultResult.fileVaultInfo
                val fileVault = fileVaultResult.fileVault

                if (fileVault != null && fileVaultPairInfo != null) {
                    // Links with no page title, no description and no URL are dropped before they
                    // are converted to models.
                    fileVault.linksList.filter {
                        it.hasPageTitle() || it.hasDescription() || it.hasUrl()
                    }
                } else {
                    emptyList()
                }
            }.map {
                // Reversed after filtering, so the last kept link in the vault is shown first.
                it.toSavedLinkModels().reversed()
            }.subscribe(
                { savedLinkModels -> view?.setSavedLinks(savedLinkModels) },
                { view?.handleRefreshError() }).disposeBy(activeUIBag)
    }

    /** Uses the RxJava library to remove multiple Saved File and Link entries. We initiate an
     * event chain by calling the removeFilesAndLinksFromFileVault() function with the chosen
     * file and link entries. Function logic is very similar to both refreshSavedFiles() and
     * refreshSavedLinks().
     *
     * @param vGroupID String of the vroom's global ID to remove files and links from.
     * @param savedFiles List of chosen Files saved by users.
     * @param savedLinks List of chosen Links saved by users.
     */
    fun removeSavedFilesAndLinks(
        vGroupID: String,
        savedFiles: ArrayList<MessageProto.MessageBody.File>,
        savedLinks: ArrayList<LinkProto.Link>
    ) {
        // On success the updated vault pair goes to the view, which sends a control message for
        // the change.
        App.appContext.fileVaultManager.removeFilesAndLinksFromFileVault(
            vGroupID, savedFiles, savedLinks
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The singular message is only used for exactly one file and no links; every other
                // mix uses the plural message.
                if (savedLinks.isEmpty() && savedFiles.size == 1) {
                    view?.showProgressDialog(context.getString(R.string.saved_items_removing_file))
                } else {
                    view?.showProgressDialog(context.getString(R.string.saved_items_removing_items))
                }
            }
            .subscribe(
                { fileVaultPair: FileVaultPair ->
                    view?.sendSavedItemsControlMessage(fileVaultPair)
                }, { view?.handleRemoveError() }
            ).disposeBy(activeUIBag)
    }

    /** Uses the RxJava library to rename a saved file in the file vault through the file's GUID,
     * then passes the resulting file vault pair to the view to send a control message.
     *
     * @param vGroupID String of the vroom's global ID the file belongs to.
     * @param guid String identifier for renaming an attachment.
     * @param newFileName The new name inputted for a targeted attachment.
     */
    fun renameSavedFile(vGroupID: String, guid: String, newFileName: String) {
        // The file is found by guid, not by name, so two files with the same name can still be
        // told apart.
        App.appContext.fileVaultManager.updateExistingFileInFileVault(
            vGroupID, guid, newFileName
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showProgressDialog(context.getString(R.string.saved_items_renaming_file)) }
            .subscribe({
                view?.sendSavedItemsControlMessage(it)
            }, {
                view?.handleRenameError()
            }).disposeBy(activeUIBag)
    }

    /**
     * Uses the Clipboard manager to copy a [String] link to the system's clipboard, and display a
     * confirmation toast.
     * @param url String url link to copy.
     */
    fun copyLink(url: String) {
        // Null here would make the !! below throw, which would propagate out of copyLink.
        val clipboard: ClipboardManager? =
            context.getSystemService(ClipboardManager::class.java)
        // The app name is the clip label; the URL is the copied text.
        val clip: ClipData = ClipData.newPlainText(context.getString(R.string.app_name), url)
        clipboard!!.setPrimaryClip(clip)
        // The toast is shown only after setPrimaryClip returns without throwing.
        view?.showToast(context.getString(R.string.context_menu_copy_link_success))
    }

    /**
     * Each refresh, remove and rename error goes to its own handler, so the view can show a
     * message for each.
     */
    interface SavedItemsView : BaseView {
        fun handleRefreshError()
        fun handleRemoveError()
        fun handleRenameError()
        fun removeLoadingItem()
        fun setSavedFiles(savedFiles: List<SavedFilesModel>)
        fun setSavedLinks(savedLinks: List<SavedLinkModel>)
        fun sendSavedItemsControlMessage(fileVaultPair: FileVaultPair)
    }
}
