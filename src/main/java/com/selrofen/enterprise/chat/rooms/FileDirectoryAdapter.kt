/*
 * Shows a list of folders and files, plus pending uploads when not in move mode, and hands each
 * item to a delegate adapter chosen by its model class. While started, it listens to the file
 * manager's state and progress streams. It finds rows whose guid matches an event on an io thread,
 * then redraws only those rows on the main thread with a file-state partial payload. start
 * subscribes and stop disposes, so the streams are live only between the two.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context

import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.files.FileManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

class FileDirectoryAdapter(private val context: Context,
                           private val fileDirectoryInteractor: FileDirectoryInteractor,
                           private val fileManager: FileManager,
                           private val isMoveAdapter: Boolean = false,
                           private val currentMoveFolderGuid: String? = null) : DelegateRecyclerAdapter() {


    companion object {
        const val TYPE_FOLDER = 100
        const val TYPE_FILE = 200
        const val TYPE_FILE_UPLOAD = 300
    }

    init {
        addAdapter(TYPE_FOLDER, FolderItemAdapter(this, fileDirectoryInteractor, context, isMoveAdapter, currentMoveFolderGuid))
        addAdapter(TYPE_FILE, FileItemAdapter(this, fileDirectoryInteractor, fileManager, context, isMoveAdapter))
        // Upload rows get a delegate only outside move mode.
        if (!isMoveAdapter) addAdapter(TYPE_FILE_UPLOAD, FileUploadItemAdapter(this, fileDirectoryInteractor, fileManager, context))
    }

    override fun start() {
        super.start()
        subscribe()
    }

    override fun stop() {
        super.stop()
        unsubscribe()
    }

    /**
     * Matches on the concrete model class, and any other item throws, so data may hold only these
     * three models.
     */
    override fun getViewType(item: Any): Int {
        return when(item) {
            is FolderItemModel -> TYPE_FOLDER
            is FileItemModel -> TYPE_FILE
            is FileUploadItemModel -> TYPE_FILE_UPLOAD
            else -> throw IllegalArgumentException("Unknown object: ${item::class.simpleName}")
        }
    }

    /**
     * Holds both stream subscriptions. It is null until the first subscribe, which replaces it
     * each time.
     */
    var fileEventObservers: CompositeDisposable? = null

    /**
     * Latest progress per guid, written on an io thread from each buffered progress batch.
     */
    val fileProgress = HashMap<String, Long>()

    fun subscribe() {
        Timber.d("Subscribing to file events in the file directory adapter")
        val disposable = CompositeDisposable()
        // State events scan a copy of the list off the main thread. getOrNull then rechecks each
        // index, because the list may change before the main thread runs.
        disposable.add(fileManager
                .stateEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { (guid, _) ->
                    data.toList().filterGuidIndexed(guid).map { it.first } to guid
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (indices, _) ->
                    indices.forEach { index ->
                        data.getOrNull(index)?.let {
                            // Folder rows can match a guid but are not redrawn here. Only file and
                            // upload rows are.
                            when (it) {
                                is FileUploadItemModel, is FileItemModel -> notifyItemChanged(index, listOf(MessagePartialUpdate.FILE_STATE))
                            }
                        }
                    }
                }, {
                    Timber.e(it)
                }))
        // Progress events are batched for up to 100 ms or 500 events, whichever comes first, and
        // empty batches are dropped.
        disposable.add(fileManager
                .progressEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .buffer(100L, TimeUnit.MILLISECONDS, 500)
                .filter { it.isNotEmpty() }
                .map {
                    // Sorts the batch by progress, and distinctBy then keeps the first entry per
                    // guid in that order.
                    it.sortedBy { it.second }.distinctBy { it.first }
                }.map { events ->
                    val indicesToUpdate = arrayListOf<Int>()
                    for ((guid, progress) in events) {
                        fileProgress[guid] = progress
                        // One guid can match several rows, so every matching index is collected.
                        indicesToUpdate.addAll(data.filterGuidIndexed(guid).map { it.first })
                    }
                    indicesToUpdate
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ indices ->
                    indices.forEach { index ->
                        try {
                            // Each redraw is caught on its own, so one failing index does not stop
                            // the rest of the batch.
                            notifyItemChanged(index, listOf(MessagePartialUpdate.FILE_STATE))
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                }, {
                    Timber.e(it)
                }))
        fileEventObservers = disposable
    }

    private fun unsubscribe() {
        Timber.d("Unsubscribing from file events in the file directory adapter")
        // The field still points at the disposed container until the next subscribe replaces it.
        fileEventObservers?.dispose()
    }

    // Returns (index, item) pairs for the items whose guid matches the given one
    private fun List<Any>.filterGuidIndexed(guid: String): List<Pair<Int, Any>> =
        mapIndexed { index, item -> index to item }.filter { (_, item) ->
            when (item) {
                is FolderItemModel -> guid == item.folder.guid
                is FileItemModel -> guid == item.metaData.guid
                is FileUploadItemModel -> guid == item.uploadParams.guid
                else -> false
            }
        }

}
