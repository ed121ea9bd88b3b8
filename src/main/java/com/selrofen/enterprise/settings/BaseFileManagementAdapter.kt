/*
 * Fills a file-management list row from a message that carries a file: conversation label, sender,
 * date, time, file name and size, then picks a visual state from the file manager's state for the
 * file's guid. onBindViewHolder sets the shared text and click handlers, then calls one show*State
 * method, and each of those leaves just one of the download button, loading view, content view and
 * error view visible. Subclasses supply the holder type and may override the state methods. The
 * download work runs on an IO thread, and its result is not observed here.
 */
package com.selrofen.enterprise.settings

import android.content.Context

import androidx.core.view.isVisible

import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.formatAsSize
import com.selrofen.enterprise.util.fileMeta
import com.selrofen.files.FileManager
import com.selrofen.files.FileState
import com.selrofen.util.getDecryptedFile
import com.selrofen.util.getEncryptedFile

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class BaseFileManagementAdapter<ViewHolder : BaseFileManagementViewHolder>(
    protected val context: Context,
    adapter: FileManagementAdapter,
    protected val convoRepository: ConvoRepository,
    protected val fileManager: FileManager,
    protected val clickListener: FileClickListener
) : DelegateAdapter<ViewHolder, SelrofenMessageInterface>(adapter) {

    /**
     * Both formatters are reused across binds and use the device's default locale. The date shows
     * the full month name, a two-digit day and a four-digit year; the time shows an unpadded hour,
     * minutes and an AM/PM marker with no space.
     */
    private val messageDateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
    private val messageTimeFormat = SimpleDateFormat("h:mma", Locale.getDefault())

    override fun onBindViewHolder(holder: ViewHolder, item: SelrofenMessageInterface, payload: List<Any>) {
        val fileMeta = item.fileMeta
        // The message timestamp is in microseconds and Date needs milliseconds. For example,
        // 1_500_999 µs becomes 1500 ms, because the remainder is truncated.
        val date = Date(TimeUnit.MICROSECONDS.toMillis(item.fullTimestampMicros()))

        // If the group id has no conversation in the repository, the label is "N/A". The three
        // known room types get a prefix, and any other type shows the bare name.
        holder.convoNameText.text = convoRepository[item.vGroupId]?.let { convo ->
            when (convo.roomType) {
                SelrofenConvo.RoomType.PRIVATE_CHAT -> "Chat: ${convo.name}"
                SelrofenConvo.RoomType.SECURE_ROOM -> "Room: ${convo.name}"
                SelrofenConvo.RoomType.GROUP_CONVERSATION -> "Group: ${convo.name}"
                else -> convo.name
            }
        } ?: "N/A"
        holder.userNameText.text = item.sender.primaryName
        holder.messageDateText.text = messageDateFormat.format(date)
        holder.messageTimeText.text = messageTimeFormat.format(date)

        holder.fileNameText.text = fileMeta.name
        holder.fileSizeText.text = fileMeta.size.formatAsSize()

        // Show delete button if file exists
        val encryptedFile = context.getEncryptedFile(fileMeta.guid)
        val decryptedFile = context.getDecryptedFile(fileMeta)
        // Delete is offered if either the encrypted copy or the decrypted copy is on disk.
        holder.deleteButton.isVisible = encryptedFile.exists() || decryptedFile.exists()
        // getItem(holder) runs at click time, so the click reports whatever item the holder is
        // bound to then, not the item captured at bind.
        holder.deleteButton.setOnClickListener { clickListener.onDeleteFilesClicked(getItem(holder)) }
        holder.viewButton.setOnClickListener { clickListener.onViewMessageClicked(getItem(holder)) }

        // Downloading and Decrypting both map to the loading view. Encrypted and Decrypted both
        // map to the completed view. Any other state shows the error view.
        when (fileManager.getFileState(fileMeta.guid)) {
            FileState.NeedsDownload -> {
                showDownloadState(holder, item)
            }
            FileState.Downloading -> {
                showLoadingState(holder, item)
            }
            FileState.Encrypted -> {
                showCompletedState(holder, item)
            }
            FileState.Decrypting -> {
                showLoadingState(holder, item)
            }
            FileState.Decrypted -> {
                showCompletedState(holder, item)
            }
            else -> {
                showErrorState(holder, item)
            }
        }
    }

    /**
     * Each state method sets all four views explicitly. Holders are recycled, so any view left
     * unset would keep the state from a previous bind.
     */
    open fun showDownloadState(holder: ViewHolder, item: SelrofenMessageInterface) {
        holder.downloadButton.isVisible = true
        holder.loadingView.isVisible = false
        holder.contentView.isVisible = false
        holder.errorView.isVisible = false
        // The listener is replaced on every bind in this state, so it always downloads the item
        // bound most recently.
        holder.downloadButton.setOnClickListener {
            Completable.fromRunnable {
                val fileMeta = item.fileMeta
                // The uploader is looked up only when the metadata records one. Otherwise null is
                // passed to downloadFile.
                val user = if (fileMeta.hasUploadedByUser()) SelrofenUser.getUserWithServerIDHash(fileMeta.uploadedByUser) else null
                fileManager.downloadFile(user, fileMeta.guid, fileMeta.fileHash, fileMeta.domain, fileMeta.size)
            }
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    open fun showLoadingState(holder: ViewHolder, item: SelrofenMessageInterface) {
        holder.downloadButton.isVisible = false
        holder.loadingView.isVisible = true
        holder.contentView.isVisible = false
        holder.errorView.isVisible = false
    }

    open fun showCompletedState(holder: ViewHolder, item: SelrofenMessageInterface) {
        holder.downloadButton.isVisible = false
        holder.loadingView.isVisible = false
        holder.contentView.isVisible = true
        holder.errorView.isVisible = false
    }

    open fun showErrorState(holder: ViewHolder, item: SelrofenMessageInterface) {
        holder.downloadButton.isVisible = false
        holder.loadingView.isVisible = false
        holder.contentView.isVisible = false
        holder.errorView.isVisible = true
    }
}
